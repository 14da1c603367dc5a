/*
 * Walks each directory argument for .class files and rewrites each in place. The rewrite copies
 * the header and constant pool entry by entry, changing only the major version and the text of
 * UTF-8 entries. Everything after the pool is copied byte for byte.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Build helper (tools/android-build.sh): rewrites class files in place.
 * - Glide 3 names android.support.v4.app.Fragment, FragmentActivity, FragmentManager and
 *   FragmentTransaction; they are renamed to androidx.fragment.app.*, as Jetifier does.
 * - The WeChat SDK's version 51 classes carry no stack maps; marked version 50, the JVM checks
 *   them with the old verifier instead of refusing them.
 */
public class PatchClasses {
    public static void main(String[] args) throws IOException {
        for (String dir : args) {
            List<Path> classes;
            try (Stream<Path> walk = Files.walk(Paths.get(dir))) {
                classes = walk.filter(p -> p.toString().endsWith(".class")).collect(Collectors.toList());
            }
            for (Path p : classes) {
                Files.write(p, patch(Files.readAllBytes(p)));
            }
        }
    }

    static byte[] patch(byte[] in) throws IOException {
        DataInputStream r = new DataInputStream(new java.io.ByteArrayInputStream(in));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream(in.length + 64);
        DataOutputStream w = new DataOutputStream(bytes);
        w.writeInt(r.readInt());
        w.writeShort(r.readUnsignedShort());
        int major = r.readUnsignedShort();
        // Only major version 51 is lowered; any other version is written back as read.
        w.writeShort(major == 51 ? 50 : major);
        int count = r.readUnsignedShort();
        w.writeShort(count);
        // The pool count includes unused slot 0, so entries run from index 1 to count minus 1.
        for (int i = 1; i < count; i++) {
            int tag = r.readUnsignedByte();
            w.writeByte(tag);
            switch (tag) {
                case 1:
                    // writeUTF writes a new length prefix for the replaced text, so the file may
                    // grow or shrink.
                    w.writeUTF(r.readUTF().replace("android/support/v4/app/", "androidx/fragment/app/"));
                    break;
                case 5: case 6:
                    w.writeLong(r.readLong());
                    // Long and double entries take two pool slots, so the index skips the next
                    // one.
                    i++;
                    break;
                case 3: case 4: case 9: case 10: case 11: case 12: case 17: case 18:
                    w.writeInt(r.readInt());
                    break;
                case 15:
                    w.writeByte(r.readUnsignedByte());
                    w.writeShort(r.readUnsignedShort());
                    break;
                // Unlisted tags, such as 7 and 8, are copied as one two-byte field.
                default:
                    w.writeShort(r.readUnsignedShort());
            }
        }
        // The stream wraps a byte array, so available() is exactly the unread remainder of the
        // class.
        byte[] rest = new byte[r.available()];
        r.readFully(rest);
        w.write(rest);
        return bytes.toByteArray();
    }
}
