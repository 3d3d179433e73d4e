package com.obtatec.freya.gallery.core.util;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Some files could not be deleted; failedItems names them.
 */
public class DeleteFailedException extends IOException {

    private static final long serialVersionUID = 1L;

    public ArrayList failedItems;

    public DeleteFailedException() {
        super("delete failed");
    }
}
