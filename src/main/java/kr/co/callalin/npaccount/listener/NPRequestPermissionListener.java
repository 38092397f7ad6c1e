package kr.co.callalin.npaccount.listener;

/**
 * Receives the answer to a permission request: the permissions of the request and their grant results
 * (PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED), in the same order.
 */
public interface NPRequestPermissionListener {
    void onResult(int requestCode, String[] permissions, int[] grantResults);
}
