package gng.gonogomo.gonogo.mobileordering.com.yaschicken;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.function.BooleanSupplier;

/**
 * Test support: starts the stand-in server (stubs/server.py) on a free local port, points the app's
 * calls at it through the api.base setting, and runs the main looper while network answers arrive.
 */
public class TestServer {

    private static Process server;

    public static void start() throws Exception {
        if (server != null) {
            return;
        }
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        server = new ProcessBuilder("python3", "stubs/server.py", String.valueOf(port)).inheritIO().start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        for (int i = 0; i < 100; i++) {
            try (Socket socket = new Socket("127.0.0.1", port)) {
                break;
            } catch (IOException notYet) {
                Thread.sleep(100);
            }
        }
        System.setProperty("api.base", "http://127.0.0.1:" + port);
    }

    /** Logs the user in as LoginActivity does and waits for the answer. */
    public static void logIn(String email, String password) throws InterruptedException {
        LoginActivity.globalLoggedIn = false;
        LoginActivity.login(email, password, ok -> { });
        waitFor(() -> LoginActivity.globalLoggedIn);
    }

    /** Runs the main looper until done holds or ten seconds pass. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
