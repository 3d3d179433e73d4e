package com.obtatec.freya.gallery;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.net.Uri;
import android.os.Environment;

import com.obtatec.freya.gallery.stubs.FakeMediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;

/**
 * Test set-up as a device has it: the MediaStore stand-in holding real photo files in folders of
 * the external storage, and the storage permissions the user granted.
 */
public final class TestMedia {

    private TestMedia() {
    }

    public static Application install() {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(FakeMediaStore.class, FakeMediaStore.AUTHORITY);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return app;
    }

    /** A width by height photo of one colour in a folder of the external storage. */
    public static Uri addPhoto(String folder, String name, int width, int height, int color,
            long dateTakenMs) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), folder + "/" + name);
        FakeMediaStore.writeImage(file, width, height, color);
        return FakeMediaStore.addImage(RuntimeEnvironment.getApplication(), file, dateTakenMs);
    }
}
