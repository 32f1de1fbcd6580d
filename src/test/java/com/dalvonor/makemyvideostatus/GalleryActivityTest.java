/*
 * Tests the photo-picking flow that a create starts: the gallery lists the folders from a media
 * content provider, a folder opens its photos, and once five are picked, Done starts the render
 * screen and closes both screens. Constants.selectedPhotos is static state shared by the gallery
 * and photo screens, so openGallery resets it before each run.
 */
package com.dalvonor.makemyvideostatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import unnamed.Folder;

@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {
    /** The gallery as a create opens it: the media store's folders, an empty selection. */
    static GalleryActivity openGallery() throws Exception {
        AppHost.startSplash();
        // Registers the test PhotoStore under the "media" authority; its data gives a Camera
        // folder with 6 images and a Friends folder with 3.
        Robolectric.buildContentProvider(media.PhotoStore.class).create("media");
        // The selection is a static list, so it is reset here, and the count label starts at (0).
        Constants.selectedPhotos = new ArrayList<>();
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        // Gives the folder load time to run on the main looper.
        AppHost.idleFor(200);
        return gallery;
    }

    /** Taps the named folder and opens its photos. */
    static PhotosActivity openFolder(GalleryActivity gallery, String name) {
        for (int i = 0; i < GalleryActivity.folders.size(); i++) {
            if (GalleryActivity.folders.get(i).getFolderName().equals(name)) {
                // The grid is clicked by index with no view, which is enough for its item-click
                // listener.
                gallery.gv_folder.performItemClick(null, i, i);
            }
        }
        return AppHost.next(gallery, PhotosActivity.class);
    }

    @Test
    public void theFoldersAreListedAndFivePickedPhotosOpenTheRenderScreen() throws Exception {
        GalleryActivity gallery = openGallery();
        Map<String, String> rows = new HashMap<>();
        for (int i = 0; i < gallery.gv_folder.getAdapter().getCount(); i++) {
            // Row views are built from the adapter directly, so every folder is read whether or
            // not it is on screen.
            View row = gallery.gv_folder.getAdapter().getView(i, null, gallery.gv_folder);
            rows.put(((TextView) row.findViewById(R.id.tv_folder_name)).getText().toString(),
                    ((TextView) row.findViewById(R.id.tv_folder_count)).getText().toString());
        }
        Map<String, String> expected = new HashMap<>();
        expected.put("Camera", "6");
        expected.put("Friends", "3");
        // Comparing maps ignores folder order and checks names and counts together.
        assertEquals(expected, rows);
        assertEquals("(0)", gallery.listtotal.getText().toString());

        PhotosActivity photos = openFolder(gallery, "Camera");
        assertEquals("Camera", photos.titles.getText().toString());
        assertEquals(6, photos.gridView.getAdapter().getCount());
        Folder camera = GalleryActivity.folders.get(photos.folderIndex);
        for (int i = 0; i < 5; i++) {
            photos.gridView.performItemClick(null, i, i);
        }
        // The first entry of the selection is the fifth photo picked (index 4), so each new pick
        // goes to the front of the list.
        assertEquals(camera.getImagePaths().get(4), Constants.selectedPhotos.get(0));
        assertEquals("(5)", photos.listtotal.getText().toString());
        // Each picked photo adds one child view to the strip.
        assertEquals(5, photos.addlay.getChildCount());

        photos.done.performClick();
        Intent render = shadowOf(photos).getNextStartedActivity();
        assertEquals(DeleteImageActivity.class.getName(), render.getComponent().getClassName());
        assertTrue(photos.isFinishing());
        // Done closes both the photo screen and the gallery behind it.
        assertTrue(gallery.isFinishing());
    }
}
