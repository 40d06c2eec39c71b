import com.amazonaws.greengrass.authsdk.AuthClient;
import com.amazonaws.greengrass.authsdk.AuthException;
import com.amazonaws.greengrass.authsdk.DefaultAuthClient;
import com.amazonaws.greengrass.authsdk.IsProcessAuthorizedRequest;

/**
 * Asks the core on the localhost whether the process owning each token on the command line is
 * authorized. The port and this process's token come from GG_DAEMON_PORT and AUTH_TOKEN.
 */
public class IsProcessAuthorized {
    /**
     * Sends one request per token, so with no arguments nothing is printed.
     */
    public static void main(String[] args) {
        AuthClient client = new DefaultAuthClient();
        try {
            for (String token : args) {
                boolean authorized = client.isProcessAuthorized(new IsProcessAuthorizedRequest(token)).isAuthorized();
                System.out.println(token + ": " + (authorized ? "authorized" : "not authorized"));
            }
        } catch (AuthException e) {
            // The client's message ends in a colon and space, such as "Failed to execute: ", so
            // the cause's text follows it.
            System.err.println(e.getMessage() + e.getCause());
            // The first failure ends the run, and later tokens go unchecked.
            System.exit(1);
        }
    }
}
