/*
 * Runs as its own thread. run reads the socket one byte at a time, gathers the bytes up to each
 * newline and posts the finished line. The output stream is fetched once in the constructor for
 * other code to write to.
 */
package ninja.smarthome.myIO_Home;

import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;

/**
 * Reads the controller's replies line by line and hands each line, '\n' included, to
 * MainActivity.messageHandler: obj holds the bytes and arg1 their length. Ends when the socket
 * closes.
 */
public class SocketConnection extends Thread {

    public final Socket socket;
    public final OutputStream outputStream;

    public SocketConnection(Socket socket) throws IOException {
        this.socket = socket;
        this.outputStream = socket.getOutputStream();
    }

    @Override
    public void run() {
        try {
            InputStream inputStream = socket.getInputStream();
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            while (true) {
                int read;
                try {
                    // A timeout leaves the partial line in the buffer, so bytes on either side of
                    // a quiet gap still join into one line.
                    read = inputStream.read();
                } catch (SocketTimeoutException e) {
                    // the writes set a read timeout; a quiet controller is no closed socket
                    continue;
                }
                // End of stream ends the thread; bytes after the last newline are never posted.
                if (read == -1) return;
                line.write(read);
                if (read == '\n') {
                    byte[] data = line.toByteArray();
                    Message message = MainActivity.messageHandler.obtainMessage();
                    message.obj = data;
                    message.arg1 = data.length;
                    MainActivity.messageHandler.sendMessage(message);
                    // toByteArray already copied the bytes into data, so resetting for the next
                    // line leaves the posted array intact.
                    line.reset();
                }
            }
        } catch (IOException e) {
            // the socket was closed
        }
    }
}
