package launcher;

import java.io.File;
import java.io.IOException;
import java.net.URI;

import app.ble.support.FileTransferClient;
import fi.iki.elonen.NanoHTTPD;
import standin.ImageConvertServer;
import standin.PackerServer;

/**
 * The makers' stand-ins for the launcher (-Dstandin=launcher.MakerStandins): the image-conversion
 * server where watchface.uploadUrl (pom.xml) points UPLOAD_URL, and the quick-app packer on its
 * projects (stubs/standin/packer), whose URL, the makers' "url" extra, start() returns.
 */
public class MakerStandins {

    public static String start() throws IOException {
        new ImageConvertServer(URI.create(FileTransferClient.UPLOAD_URL).getPort()).start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
        PackerServer packer = new PackerServer(0, new File("stubs/standin/packer"));
        packer.start();
        return "http://127.0.0.1:" + packer.getListeningPort() + "/pack";
    }
}
