/*
 * Makes a failed visit non-fatal by continuing the walk; subclasses supply the other two
 * callbacks.
 */
package app.files.visitor;

import java.io.File;

public abstract class DefaultFileVisitor implements FileVisitor {

    @Override
    public VisitResult visitFailed(File file) {
        return VisitResult.CONTINUE;
    }

}
