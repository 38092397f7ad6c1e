package com.callalin.pub.bar;

/**
 * A part of a patch server URL; its toString() is the text put into the URL.
 */
interface UrlPart {
}
