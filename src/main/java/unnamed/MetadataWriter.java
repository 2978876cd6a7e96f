/*
 * Carries the EXIF orientation of an existing JPEG file into newly encoded JPEG bytes held in a
 * ByteArrayOutputStream, rewriting that stream in place. Using Sanselan, it reads the file's
 * metadata and starts from the new bytes' own EXIF set, or an empty one. It replaces the
 * orientation tag with the old value, or 1 when that can't be read, and writes the bytes back
 * through ExifRewriter. If the file's metadata is not JPEG metadata, the stream is left unchanged.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import org.apache.sanselan.ImageReadException;
import org.apache.sanselan.ImageWriteException;
import org.apache.sanselan.Sanselan;
import org.apache.sanselan.formats.jpeg.JpegImageMetadata;
import org.apache.sanselan.formats.jpeg.exifRewrite.ExifRewriter;
import org.apache.sanselan.formats.tiff.TiffField;
import org.apache.sanselan.formats.tiff.constants.TiffConstants;
import org.apache.sanselan.formats.tiff.write.TiffOutputDirectory;
import org.apache.sanselan.formats.tiff.write.TiffOutputField;
import org.apache.sanselan.formats.tiff.write.TiffOutputSet;

public class MetadataWriter {

    public static void writeMetadata(String fileName, ByteArrayOutputStream bos) throws IOException, ImageReadException, ImageWriteException {
        JpegImageMetadata metadataDirectory = null;

        LogFactory.log("file: " + fileName);

        // Read and parse errors on the file propagate to the caller as the declared exceptions.
        Object oldMetadata = Sanselan.getMetadata(new File(fileName)); //read old
        if(oldMetadata instanceof JpegImageMetadata) {
            metadataDirectory = (JpegImageMetadata) oldMetadata;
        }
        if(metadataDirectory != null) {
            // Copies the bytes before the stream is reset below, because the rewriter needs them
            // as its input.
            byte[] imageBytes = bos.toByteArray();
            JpegImageMetadata newMetadataDirectory = (JpegImageMetadata) Sanselan.getMetadata(imageBytes); //setup structure for writing
            TiffOutputSet exif;
            // Any missing level falls back to an empty TiffOutputSet, so the rewrite still runs.
            if(newMetadataDirectory != null && newMetadataDirectory.getExif() != null && newMetadataDirectory.getExif().getOutputSet() != null) {
                exif = newMetadataDirectory.getExif().getOutputSet();
            } else {
                exif = new TiffOutputSet();
            }
            if(metadataDirectory != null && metadataDirectory.getExif() != null) { //copy old to new
                // Any exception while reading, such as a missing field, leaves this at 1.
                int orientation = 1;
                try { //copy orientation across
                    TiffField field = metadataDirectory.getExif().findField(TiffConstants.EXIF_TAG_ORIENTATION);
                    orientation = field.getIntValue();
                } catch (Exception ex) {
                    //no orientation present
                }

                try {
                    TiffOutputDirectory dir = exif.getOrCreateRootDirectory();
                    TiffOutputField entry = TiffOutputField.create(TiffConstants.EXIF_TAG_ORIENTATION, exif.byteOrder, Integer.valueOf(orientation));
                    // Removing first leaves exactly one orientation entry in the root directory.
                    dir.removeField(TiffConstants.EXIF_TAG_ORIENTATION); //remove any orientation entry already there
                    dir.add(entry);
                } catch (Exception ex) {
                    //writing exif failed
                }
            }

            //write to bytes
            ExifRewriter exifWriter = new ExifRewriter();
            // Clears the old contents so that the rewritten JPEG replaces them rather than being
            // appended.
            bos.reset();
            exifWriter.updateExifMetadataLossless(imageBytes, bos, exif);
        }
    }
}
