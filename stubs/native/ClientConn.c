/*
 * Stand-in for the maker's native library libClientConn.so (not available).
 * LoginActivity calls System.loadLibrary("ClientConn") before it sets up the network;
 * the app's own Java class ClientConnImp does all the work, so this library only has to load.
 */
int ClientConn_loaded(void) { return 1; }
