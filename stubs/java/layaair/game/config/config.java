package layaair.game.config;

/**
 * Stand-in for the LayaAir runtime's settings: whether the app checks the network before start.
 */
public class config {
    private static final config sInstance = new config();
    public boolean m_bCheckNetwork = true;

    public static config GetInstance() {
        return sInstance;
    }
}
