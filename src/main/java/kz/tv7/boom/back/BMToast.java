package kz.tv7.boom.back;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts, from a string resource or from a ready text.
 */
public class BMToast {

    public static void show(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void show(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
