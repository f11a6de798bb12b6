/*
 * Asks twice for the permission explanation panel. The content view must then hold only the latest
 * panel, the first answer to the game must carry is_show true, and a granted permission result
 * must remove the panel.
 */
package com.valrovan.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;

public class PermissionDocsTest extends SdkTestBase {

    @Test
    public void docsShowUntilThePermissionResult() {
        ViewGroup content = game.findViewById(android.R.id.content);
        game.invoke("showPermissionDocs", "{\"title\":\"Camera\",\"docs\":\"first\"}");
        game.invoke("showPermissionDocs", "{\"title\":\"Camera\",\"docs\":\"to scan QR codes\"}");
        // Runs the posted main-thread work so both show requests have taken effect before the
        // children are counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("one panel, the latest", 1, content.getChildCount());
        ViewGroup panel = (ViewGroup) content.getChildAt(0);
        assertEquals("to scan QR codes", ((TextView) panel.getChildAt(1)).getText().toString());
        assertTrue(game.answers.toString(), game.answers.get(0).contains("\"is_show\":\"true\""));
        // Passes a granted camera result straight to the activity callback; after that, the panel
        // must be gone.
        game.onRequestPermissionsResult(7, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(0, content.getChildCount());
    }
}
