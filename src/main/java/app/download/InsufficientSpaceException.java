/*
 * An IOException signalling too little free space, which run reports with its own error code.
 */
package app.download;

import java.io.IOException;

class InsufficientSpaceException extends IOException {

    InsufficientSpaceException(String message) {
        super(message);
    }

}
