/*
 * Parses a record in the backend's JSON shape with Gson and checks that Video's getters return its
 * snake_case fields.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;

import org.junit.Test;

public class VideoTest {
    @Test
    public void backendJsonFillsEveryGetter() {
        // Every value is a JSON string, counts and ids included, the same way the backend stub
        // writes its counts.
        Video video = new Gson().fromJson("{\"vd_id\":\"101\",\"vd_ourl\":\"template.mp4\",\"vd_download\":\"4\",\"vd_view\":\"7\","
                + "\"vd_visible\":\"1\",\"vd_url\":\"status.mp4\",\"vd_like\":\"12\",\"vd_image\":\"thumb.png\","
                + "\"created_date\":\"2026-01-02 10:00:00\",\"updated_date\":\"2026-01-03 10:00:00\",\"vd_title\":\"Sunrise\","
                + "\"vd_category\":\"2\",\"vd_trans_img\":\"overlay\"}", Video.class);
        assertEquals("101", video.getVideoId());
        // getOriginalUrl reads vd_ourl, while getUrl below reads vd_url.
        assertEquals("template.mp4", video.getOriginalUrl());
        assertEquals("7", video.getView());
        assertEquals("status.mp4", video.getUrl());
        assertEquals("12", video.getLike());
        assertEquals("thumb.png", video.getImage());
        assertEquals("2026-01-02 10:00:00", video.getCreatedDate());
        assertEquals("Sunrise", video.getTitle());
        assertEquals("overlay", video.getTransImage());
    }
}
