// Stand-in for the resource side of Forge's mod loader: lists and reads the data and asset files
// that the classpath holds (folders and jars alike).
package net.minecraftforge.fml.loading;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.TreeSet;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

public final class Resources {
    private Resources() { }

    /** Every resource path under a top folder, such as "data" or "assets", sorted. */
    public static List<String> list(String top) {
        TreeSet<String> paths = new TreeSet<>();
        try {
            Enumeration<URL> roots = ClassLoader.getSystemClassLoader().getResources(top);
            while (roots.hasMoreElements()) {
                URL root = roots.nextElement();
                if (root.getProtocol().equals("file")) {
                    Path base = Paths.get(root.toURI()).getParent();
                    try (Stream<Path> walk = Files.walk(base.resolve(top))) {
                        walk.filter(Files::isRegularFile).forEach(p -> paths.add(base.relativize(p).toString().replace('\\', '/')));
                    }
                } else if (root.getProtocol().equals("jar")) {
                    JarFile jar = ((JarURLConnection) root.openConnection()).getJarFile();
                    Collections.list(jar.entries()).forEach(e -> { if (!e.isDirectory() && e.getName().startsWith(top + "/")) paths.add(e.getName()); });
                }
            }
        } catch (IOException | java.net.URISyntaxException failure) {
            throw new IllegalStateException(failure);
        }
        return new ArrayList<>(paths);
    }

    /** Every copy of a resource on the classpath, parsed as JSON. */
    public static List<JsonElement> all(String path) {
        List<JsonElement> found = new ArrayList<>();
        try {
            for (URL url : Collections.list(ClassLoader.getSystemClassLoader().getResources(path))) {
                try (InputStream in = url.openStream()) {
                    found.add(JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)));
                }
            }
        } catch (IOException failure) {
            throw new UncheckedIOException(failure);
        }
        return found;
    }

    public static JsonElement json(String path) {
        List<JsonElement> found = all(path);
        if (found.isEmpty()) throw new IllegalArgumentException("no resource " + path);
        return found.get(0);
    }
}
