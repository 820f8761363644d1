/*
 * Callbacks invoked for directories, files and failures during a walk, each returning a
 * VisitResult that steers it.
 */
package app.files.visitor;

import java.io.File;

public interface FileVisitor {

    enum VisitResult {
        CONTINUE, SKIP_DIRECTORY, STOP
    }

    VisitResult preVisitDirectory(File directory);

    VisitResult visitFile(File file);

    VisitResult visitFailed(File file);

}
