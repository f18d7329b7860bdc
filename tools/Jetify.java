/*
 * For each jar path given, copies the jar entry by entry into a sibling ".jetified" file,
 * rewriting only class files whose raw bytes contain the support-library prefix. The rewrite goes
 * through an ASM remapper that renames types by the first matching prefix in MAP. If any class was
 * rewritten, the copy replaces the original; otherwise the copy is deleted.
 */
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.commons.ClassRemapper;
import org.objectweb.asm.commons.Remapper;

/**
 * The build's jetifier (what Gradle's Jetifier does for an Android build): rewrites, in place, each given jar
 * whose classes still name the pre-AndroidX support library (SmartRefreshLayout 2.x as served), so they run
 * against the AndroidX AARs. Jars that name none are left as they are. Used by android.sh.
 */
public class Jetify {
    /**
     * Insertion order matters because map() returns on the first matching key. The ViewPager entry
     * must come before "android/support/v4/view/", so that ViewPager goes to
     * androidx/viewpager/widget/ViewPager rather than androidx/core/view/ViewPager.
     */
    static final Map<String, String> MAP = new LinkedHashMap<>();
    static {
        MAP.put("android/support/annotation/", "androidx/annotation/");
        MAP.put("android/support/design/widget/AppBarLayout", "com/google/android/material/appbar/AppBarLayout");
        MAP.put("android/support/design/widget/CoordinatorLayout", "androidx/coordinatorlayout/widget/CoordinatorLayout");
        MAP.put("android/support/v4/app/", "androidx/fragment/app/");
        MAP.put("android/support/v4/content/ContextCompat", "androidx/core/content/ContextCompat");
        MAP.put("android/support/v4/view/ViewPager", "androidx/viewpager/widget/ViewPager");
        MAP.put("android/support/v4/view/", "androidx/core/view/");
        MAP.put("android/support/v4/widget/NestedScrollView", "androidx/core/widget/NestedScrollView");
        MAP.put("android/support/v7/widget/RecyclerView", "androidx/recyclerview/widget/RecyclerView");
    }
    /**
     * Class-file names are stored as modified UTF-8, which is plain ASCII for this prefix, so a
     * one-byte-per-char encoding gives the exact bytes to search for.
     */
    static final byte[] MARK = "android/support/".getBytes(StandardCharsets.ISO_8859_1);

    public static void main(String[] jars) throws Exception {
        Remapper remapper = new Remapper() {
            @Override
            public String map(String name) {
                for (Map.Entry<String, String> e : MAP.entrySet()) {
                    // The key's prefix is swapped and the rest of the name is kept. For example,
                    // "android/support/annotation/NonNull" becomes "androidx/annotation/NonNull".
                    // A name matching no key is returned unchanged.
                    if (name.startsWith(e.getKey())) return e.getValue() + name.substring(e.getKey().length());
                }
                return name;
            }
        };
        for (String jar : jars) {
            Path in = Path.of(jar), out = Path.of(jar + ".jetified");
            boolean changed = false;
            try (ZipFile zip = new ZipFile(in.toFile());
                 ZipOutputStream zos = new ZipOutputStream(Files.newOutputStream(out))) {
                for (Enumeration<? extends ZipEntry> en = zip.entries(); en.hasMoreElements(); ) {
                    ZipEntry entry = en.nextElement();
                    byte[] bytes;
                    try (InputStream is = zip.getInputStream(entry)) { bytes = is.readAllBytes(); }
                    // The byte scan is a cheap filter: non-class entries and classes without the
                    // mark are copied byte for byte.
                    if (entry.getName().endsWith(".class") && contains(bytes, MARK)) {
                        // With flags 0, frames and max stack values are written as read rather
                        // than recomputed, which renaming leaves valid.
                        ClassWriter cw = new ClassWriter(0);
                        new ClassReader(bytes).accept(new ClassRemapper(cw, remapper), 0);
                        bytes = cw.toByteArray();
                        changed = true;
                    }
                    zos.putNextEntry(new ZipEntry(entry.getName()));
                    zos.write(bytes);
                    zos.closeEntry();
                }
            }
            // This runs after try-with-resources has closed both streams, so the replacing file is
            // complete.
            if (changed) Files.move(out, in, StandardCopyOption.REPLACE_EXISTING);
            else Files.delete(out);
        }
    }

    /**
     * Naive substring search. A needle longer than hay gives false, and an empty needle gives
     * true.
     */
    static boolean contains(byte[] hay, byte[] needle) {
        outer:
        for (int i = 0; i + needle.length <= hay.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return true;
        }
        return false;
    }
}
