/**
 * Reads ids from the two tables as Support Library and Play services code does, and prints each as type/name.
 * Run after the build: java -cp target/classes examples/ResourceIds.java
 */
public class ResourceIds {
    public static void main(String[] args) {
        print("string/common_google_play_services_install_title",
                android.support.v4.R.string.common_google_play_services_install_title);
        print("layout/abc_action_bar_decor", android.support.v4.R.layout.abc_action_bar_decor);
        print("style/Theme_AppCompat", android.support.v4.R.style.Theme_AppCompat);
        print("string/common_google_play_services_install_title",
                com.google.android.gms.R.string.common_google_play_services_install_title);
        print("styleable/MapAttrs[MapAttrs_cameraZoom]",
                com.google.android.gms.R.styleable.MapAttrs[com.google.android.gms.R.styleable.MapAttrs_cameraZoom]);
        print("attr/cameraZoom", com.google.android.gms.R.attr.cameraZoom);
    }

    private static void print(String name, int id) {
        System.out.printf("%s 0x%08x%n", name, id);
    }
}
