package app.ble.support;

import static org.junit.Assert.assertFalse;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.BindException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import fi.iki.elonen.NanoHTTPD;
import standin.ImageConvertServer;

/**
 * uploadFile sends a file to the image-conversion server at UPLOAD_URL (pom.xml points it at the stand-in).
 */
@RunWith(RobolectricTestRunner.class)
public class FileTransferClientTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void uploadRefusedByTheServerIsAFailure() throws Exception {
        try {
            new ImageConvertServer(URI.create(FileTransferClient.UPLOAD_URL).getPort()).start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
        } catch (BindException alreadyServing) {
            // started by an earlier test of this run
        }
        File notes = tmp.newFile("notes.txt");
        Files.write(notes.toPath(), "not a picture".getBytes(StandardCharsets.UTF_8));

        assertFalse(new FileTransferClient().uploadFile(notes.getPath()));
    }
}
