/* Stand-in for the engine that hosts this module (the engine itself cannot be had): only what the module and the start use. */
package mirevel.log;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;

/** Appends each entry to a file, making its folders; with no path, to standard output. */
public class TdFileHandler {
    private final Path path;

    public TdFileHandler(String path) {
        this.path = path == null ? null : Paths.get(path);
    }

    public synchronized void publish(String entry) {
        if (path == null) {
            System.out.println(entry);
            return;
        }
        try {
            Files.createDirectories(path.toAbsolutePath().getParent());
            Files.write(path, (entry + System.lineSeparator()).getBytes(StandardCharsets.UTF_8),
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
