package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

public class MetadataWriter {

    /**
     * Copies the orientation tag from the file at fileName into the image bytes held in bos,
     * replacing bos's contents. If the file has no readable metadata, bos is left unchanged.
     */
    public static void writeMetadata(String fileName, ByteArrayOutputStream bos) throws IOException, ImageReadException, ImageWriteException {
        ImageMetadata metadataDirectory = null;

        LogFactory.log("file: " + fileName);

        metadataDirectory = (ImageMetadata) MetadataReader.readMetadata(new File(fileName)); //read old
        if(metadataDirectory != null) {
            // Snapshot taken before the buffer is reset, because the writer reads from these
            // bytes.
            byte[] imageBytes = bos.toByteArray();
            ImageMetadata newMetadataDirectory = (ImageMetadata) MetadataReader.readMetadata(imageBytes); //setup structure for writing
            ExifData exif;
            // Keeps the new image's own EXIF data if it has any; otherwise it starts from empty
            // EXIF data.
            if(newMetadataDirectory != null && newMetadataDirectory.getExif() != null && newMetadataDirectory.getExif().getExifData() != null) {
                exif = newMetadataDirectory.getExif().getExifData();
            } else {
                exif = new ExifData();
            }
            if(metadataDirectory != null && metadataDirectory.getExif() != null) { //copy old to new
                // Used when the old file has no orientation field or the field cannot be read.
                int orientation = 1;
                try { //copy orientation across
                    ExifField field = metadataDirectory.getExif().getField(ExifTag.ORIENTATION);
                    orientation = field.getIntValue();
                } catch (Exception ex) {
                    //no orientation present
                }

                try {
                    MetadataDirectory dir = exif.getExifDirectory();
                    MetadataEntry entry = MetadataEntry.create(ExifTag.ORIENTATION, exif.byteOrder, Integer.valueOf(orientation));
                    // Removing first ensures only one orientation entry remains.
                    dir.removeField(ExifTag.ORIENTATION); //remove any orientation entry already there
                    dir.add(entry);
                } catch (Exception ex) {
                    //writing exif failed
                }
            }

            //write to bytes
            ExifWriter exifWriter = new ExifWriter();
            // bos is cleared before writing, so if write throws, only imageBytes still holds the
            // original image.
            bos.reset();
            exifWriter.write(imageBytes, bos, exif);
        }
    }
}
