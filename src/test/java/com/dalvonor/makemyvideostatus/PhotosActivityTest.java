/*
 * Drives the photo picker under Robolectric: it opens the gallery and its "Camera" folder through
 * the GalleryActivityTest helpers, taps grid cells and checks the picks. The picks are checked in
 * the shared Constants.selectedPhotos list, in the picked-photo strip and counter, and in the
 * toasts. One test checks that finishing with four picks is refused on both the folder screen and
 * the gallery. The other checks unpicking and the ten-photo cap.
 */
package com.dalvonor.makemyvideostatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class PhotosActivityTest {
    @Test
    public void fewerThanFiveShowTheToastAndDoNotGoOn() throws Exception {
        GalleryActivity gallery = GalleryActivityTest.openGallery();
        PhotosActivity photos = GalleryActivityTest.openFolder(gallery, "Camera");
        for (int i = 0; i < 4; i++) {
            photos.gridView.performItemClick(null, i, i);
        }
        // Drains every intent queued before the taps, so the later assertNull sees only what the
        // done click starts.
        while (shadowOf(photos).getNextStartedActivity() != null) {
            // what the start asked for before
        }
        // With four picks the done button shows error_txt, starts nothing and leaves the screen
        // open.
        photos.done.performClick();
        assertEquals(photos.getString(R.string.error_txt), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(photos).getNextStartedActivity());
        assertFalse(photos.isFinishing());

        // Clears the folder screen's toast so the next assert reads the gallery's own
        // toast_small_img.
        ShadowToast.reset();
        gallery.done.performClick();
        assertEquals(gallery.getString(R.string.toast_small_img), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(gallery).getNextStartedActivity());
    }

    @Test
    public void anEleventhIsRefusedAndATapOnAPickedPhotoUnpicksIt() throws Exception {
        GalleryActivity gallery = GalleryActivityTest.openGallery();
        PhotosActivity photos = GalleryActivityTest.openFolder(gallery, "Camera");
        ArrayList<String> camera = GalleryActivity.folders.get(photos.folderIndex).getImagePaths();
        photos.gridView.performItemClick(null, 0, 0);
        photos.gridView.performItemClick(null, 1, 1);
        photos.gridView.performItemClick(null, 2, 2);
        // A second tap on position 1 unpicks it, leaving two picks, two strip children and the
        // counter "(2)". The list is expected to hold the photo at position 2 before the one at
        // position 0.
        photos.gridView.performItemClick(null, 1, 1);
        assertEquals(2, Constants.selectedPhotos.size());
        assertEquals(camera.get(2), Constants.selectedPhotos.get(0));
        assertEquals(camera.get(0), Constants.selectedPhotos.get(1));
        assertEquals(2, photos.addlay.getChildCount());
        assertEquals("(2)", photos.listtotal.getText().toString());

        // Adds eight paths from outside the folder, so 2 + 8 = 10 picks. The tap at position 3
        // then hits the cap: it shows select_videos, the size stays 10 and that photo is not
        // added.
        for (int i = 0; i < 8; i++) {
            Constants.selectedPhotos.add("/picked/elsewhere/" + i + ".jpg");
        }
        photos.gridView.performItemClick(null, 3, 3);
        assertEquals(photos.getString(R.string.select_videos), ShadowToast.getTextOfLatestToast());
        assertEquals(10, Constants.selectedPhotos.size());
        assertFalse(Constants.selectedPhotos.contains(camera.get(3)));
    }
}
