/*
 * Checks that signing in starts the Download service, which copies shop photos from the FTP
 * server's Photos folder into Common.PHOTO_LOCATION only where no local copy exists, and that map
 * markers then use the photos on disk as icons. Three shops are published with their server photos
 * arranged as fetched, already present locally and missing. The captured service intent is then
 * run directly before the files and marker icons are compared.
 */
package com.velvoro.token;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.android.gms.maps.GoogleMap;
import com.velvoro.token.util.Common;
import com.velvoro.token.util.Download;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;

public class DownloadTest extends AppTest {

    /**
     * Writes a size-by-size BMP with only the top-left pixel coloured and returns its bytes, so a
     * copied file can be compared byte for byte; the size is what later tells marker icons apart
     * by width.
     */
    private static byte[] photo(File file, int size, Color color) throws Exception {
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, color.getRGB());
        file.getParentFile().mkdirs();
        ImageIO.write(image, "bmp", file);
        return Files.readAllBytes(file.toPath());
    }

    @Test
    public void missingPhotosAreFetchedAndShownOnTheMap() throws Exception {
        publishShop("5554001", "Cuts", "Barber", 52.52, 13.40);
        publishShop("5554002", "Bakery Blum", "Bakery", 52.53, 13.42);
        publishShop("5554003", "Books", "Books", 52.54, 13.44);
        // The FTP server's folder, as stubs/servers serves it: FTP_ROOT/FTP_ORG/Photos/.
        File server = new File("target/ftp/" + Common.get_FTP_ROOT() + "/" + Common.get_FTP_ORG() + "/Photos");
        byte[] cuts = photo(new File(server, "5554001.bmp"), 4, Color.RED);
        photo(new File(server, "5554002.bmp"), 4, Color.BLUE);
        // Shop 5554003 has no server photo, so nothing can be fetched for it and no local file may
        // appear.
        new File(server, "5554003.bmp").delete();
        // The server also holds a 4-pixel photo for 5554002, so this 2-pixel local copy surviving
        // shows existing photos are not overwritten.
        byte[] bakeryOnDisk = photo(new File(Common.PHOTO_LOCATION, "5554002.bmp"), 2, Color.GREEN);
        setDeviceLocation(52.521, 13.401);

        next(login("5554100", true));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(Download.class.getName(), started.getComponent().getClassName());
        // Robolectric only records the started service; building it from the captured intent and
        // calling handleIntent runs its work on this thread before the asserts.
        Robolectric.buildIntentService(Download.class, started).create().handleIntent();

        assertArrayEquals(cuts, Files.readAllBytes(new File(Common.PHOTO_LOCATION, "5554001.bmp").toPath()));
        assertArrayEquals(bakeryOnDisk, Files.readAllBytes(new File(Common.PHOTO_LOCATION, "5554002.bmp").toPath()));
        assertFalse(new File(Common.PHOTO_LOCATION, "5554003.bmp").exists());

        // The icons are the photos on disk: the fetched one and the one that was there already.
        GoogleMap map = map(next(login("5554100", false)));
        assertEquals("Cuts", map.markers.get(0).options.title);
        // Width 4 is the fetched server photo of Cuts; width 2 in the next marker is the bakery's
        // photo that was already on disk.
        assertEquals(4, map.markers.get(0).options.icon.bitmap.getWidth());
        assertEquals(2, map.markers.get(1).options.icon.bitmap.getWidth());
    }
}
