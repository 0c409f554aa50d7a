package standin;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import fi.iki.elonen.NanoHTTPD;

/**
 * Stand-in for the image-conversion server behind FileTransferClient.UPLOAD_URL (set it with the
 * system property watchface.uploadUrl, e.g. http://127.0.0.1:PORT/uploadFile). A POST to
 * /uploadFile carries an image in the multipart field "file"; the answer is that image decoded and
 * written again as a 32-bit PNG of the size it was sent in (the app resizes before it uploads),
 * ready to be stored as the file. What is not an image gets 400.
 */
public class ImageConvertServer extends NanoHTTPD {

    public ImageConvertServer(int port) {
        super("127.0.0.1", port);
    }

    @Override
    public Response serve(IHTTPSession session) {
        if (session.getMethod() != Method.POST || !"/uploadFile".equals(session.getUri())) {
            return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "not found");
        }
        try {
            Map<String, String> files = new HashMap<>();
            session.parseBody(files);
            String upload = files.get("file");
            BufferedImage image = upload == null ? null : ImageIO.read(new File(upload));
            if (image == null) {
                return newFixedLengthResponse(Response.Status.BAD_REQUEST, MIME_PLAINTEXT, "no image in field file");
            }
            BufferedImage argb = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_ARGB);
            argb.createGraphics().drawImage(image, 0, 0, null);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(argb, "png", out);
            byte[] png = out.toByteArray();
            return newFixedLengthResponse(Response.Status.OK, "image/png", new ByteArrayInputStream(png), png.length);
        } catch (Exception e) {
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, String.valueOf(e));
        }
    }
}
