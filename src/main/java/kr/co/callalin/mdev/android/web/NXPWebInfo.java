package kr.co.callalin.mdev.android.web;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * WebDialog 에서 사용할 설정 정보 클래스.
 */
public class NXPWebInfo {
    private String url;
    private boolean titleBar = true;
    private String title;
    private String postData;
    private boolean eventWeb;
    /**
     * Transient because listeners cannot be serialized. The list is left out of Java serialization
     * and of any serializer that honours transient.
     */
    private transient List<NXPSchemeAction> schemeActions;
    private Map<String, String> headers;
    private String completionUrl;

    /**
     * @param url 웹뷰에서 열 Url 주소
     */
    public NXPWebInfo(String url) {
        this.url = url;
    }

    /**
     * 설정 내용을 적용하지 않는 Empty 생성자
     *
     * @deprecated {@link #NXPWebInfo(String url)} 사용을 권장한다.
     */
    @Deprecated
    public NXPWebInfo() {
    }

    /**
     * 웹뷰에서 열 URL 을 설정.
     *
     * @param url 웹뷰에서 열 Url 주소
     */
    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    /**
     * 아무 동작도 하지 않는다.
     *
     * @param fullscreen 사용되지 않는 값
     * @deprecated 미사용 기능.
     */
    @Deprecated
    public void setFullScreen(boolean fullscreen) {
    }

    /**
     * title bar 를 보여줄 것인지를 처리. 기본값은 true 이다.
     *
     * @param titleBar title bar 를 보여줄 것인지 여부
     */
    public void setTitleBar(boolean titleBar) {
        this.titleBar = titleBar;
    }

    public boolean hasTitleBar() {
        return titleBar;
    }

    /**
     * title 을 설정.
     *
     * @param title 표시할 title 문자열
     */
    public void setTitle(@Nullable String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    /**
     * request 에 전달되는 POST data 를 설정.
     *
     * @param postData POST data
     */
    public void setPostData(@Nullable String postData) {
        this.postData = postData;
    }

    public String getPostData() {
        return postData;
    }

    /**
     * 이벤트용으로 처리할 것인지를 설정.
     *
     * @param eventWeb event 용 모드로 처리할 것인지 여부
     */
    public void setEventWeb(boolean eventWeb) {
        this.eventWeb = eventWeb;
    }

    public boolean isEventWeb() {
        return eventWeb;
    }

    /**
     * 요청 헤더 전체를 설정.
     *
     * @param headers 요청 헤더
     */
    public void setHeaders(@NonNull Map<String, String> headers) {
        // Keeps the given map itself rather than a copy. Later setHeader calls write into that
        // map, so a map that rejects put makes setHeader throw.
        this.headers = headers;
    }

    /**
     * 단일 헤더 설정
     *
     * @param key key
     * @param value value
     */
    public void setHeader(@NonNull String key, String value) {
        // Created on first use as a LinkedHashMap, so headers keep insertion order. Setting a key
        // again replaces its value in place.
        if (this.headers == null)
            this.headers = new LinkedHashMap<>();
        this.headers.put(key, value);
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    /**
     * 완료 url 을 설정.
     *
     * @param completionUrl 웹 종료 url
     */
    public void setCompletionUrl(@Nullable String completionUrl) {
        this.completionUrl = completionUrl;
    }

    @Nullable
    public String getCompletionUrl() {
        return completionUrl;
    }

    /**
     * 해당 scheme 이 포함된 url 에 대한 처리 함수를 추가한다.
     *
     * @param scheme 잡아야 하는 URL scheme
     * @param schemeActionListener scheme 발생 시 처리 함수
     */
    public void addSchemeAction(@NonNull String scheme, @Nullable NXPWebSchemeActionListener schemeActionListener) {
        // Created on first use. Duplicates are kept, so adding the same scheme twice gives two
        // entries.
        if (this.schemeActions == null)
            this.schemeActions = new ArrayList<>();
        this.schemeActions.add(new NXPSchemeAction(scheme, schemeActionListener));
    }

    /**
     * Replaces everything added so far through addSchemeAction. Null clears the list.
     */
    public void setSchemeActions(List<NXPSchemeAction> schemeActions) {
        this.schemeActions = schemeActions;
    }

    public List<NXPSchemeAction> getSchemeActions() {
        return schemeActions;
    }

    @Override
    public String toString() {
        // completionUrl is not part of this text. postData and header values are.
        return "url:" + url + " titleBar:" + titleBar + " title:" + title + " eventWeb:" + eventWeb + " postData:" + postData + " headers:" + headers + " schemeActions:" + schemeActions;
    }
}
