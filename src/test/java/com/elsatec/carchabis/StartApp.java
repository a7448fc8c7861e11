package com.elsatec.carchabis;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.IOException;

import standin.KeyDevice;

/**
 * The README's start command: MainActivity as a user meets it on a fresh install, with Bluetooth
 * on and the stand-in key in range. Prints the status line and any open dialog's text and saves
 * the screen to target/screen.png. Not a test (its name leaves it out of the test run).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws IOException {
        new KeyDevice(RuntimeEnvironment.getApplication(), "C0:FF:EE:00:00:01").advertise();
        Phone phone = Phone.start();
        System.out.println("Status: " + phone.status());
        View screen = phone.main.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        Dialog dialog = Phone.dialogWith(R.id.tv_alert);
        if (dialog != null) {
            System.out.println("Dialog: " + ((TextView) dialog.findViewById(R.id.tv_alert)).getText());
            View window = dialog.getWindow().getDecorView();
            canvas.translate((screen.getWidth() - window.getWidth()) / 2f, (screen.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
        }
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to target/screen.png");
    }
}
