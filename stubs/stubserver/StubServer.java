/*
 * Replacement of the company server for development and tests (not part of the app): starts the PTM
 * TCP channel, the HTTP endpoints and the file service on 127.0.0.1 over the data of
 * stubs/server-data.json. What the real server would send to a phone is printed on the console.
 *
 *   java stubserver.StubServer [data.json [ptmPort [httpPort [filePort]]]]   (8222, 8080, 8555)
 */
package stubserver;

import java.io.File;
import java.io.IOException;

public class StubServer {
	public static final String DEFAULT_DATA = "stubs/server-data.json";
	public final Data data;
	final PtmServer ptm;
	final HttpApi http;
	final FileServer files;

	private StubServer(File dataFile, int ptmPort, int httpPort, int filePort) throws Exception {
		data = new Data(dataFile);
		ptm = new PtmServer(data, ptmPort);
		files = new FileServer(data, filePort);
		http = new HttpApi(data, httpPort);
	}

	/** Starts the server over stubs/server-data.json; port 0 = any free port. */
	public static StubServer start(int ptmPort, int httpPort, int filePort) throws Exception {
		return start(new File(DEFAULT_DATA), ptmPort, httpPort, filePort);
	}

	public static StubServer start(File dataFile, int ptmPort, int httpPort, int filePort) throws Exception {
		return new StubServer(dataFile, ptmPort, httpPort, filePort);
	}

	public void stop() throws IOException {
		http.close();
		files.close();
		ptm.close();
	}

	public int getPtmPort() {
		return ptm.server.getLocalPort();
	}

	public int getHttpPort() {
		return http.server.getAddress().getPort();
	}

	public int getFilePort() {
		return files.server.getLocalPort();
	}

	/** Whether a user is logged in on the PTM channel now. */
	public boolean isLoggedIn(int userId) {
		return ptm.online.containsKey(userId);
	}

	/** Chat frames waiting for the user's acknowledgement: {command, uniqueId, payload}. */
	public java.util.List<Object[]> pendingFor(int userId) {
		return ptm.pendingFor(userId);
	}

	/** A phone sends an SMS to the company gateway for a user (time "yyyy-MM-dd HH:mm:ss"). */
	public void receiveSms(String fromNumber, int userId, String text, String time) throws Exception {
		ptm.smsArrived(userId, fromNumber, text, time);
	}

	public static void main(String[] args) throws Exception {
		File f = new File(args.length > 0 ? args[0] : DEFAULT_DATA);
		int ptmPort = args.length > 1 ? Integer.parseInt(args[1]) : 8222;
		int httpPort = args.length > 2 ? Integer.parseInt(args[2]) : 8080;
		int filePort = args.length > 3 ? Integer.parseInt(args[3]) : 8555;
		StubServer s = start(f, ptmPort, httpPort, filePort);
		System.out.println("Company server stand-in on 127.0.0.1: PTM " + s.getPtmPort() + ", HTTP " + s.getHttpPort()
				+ ", files " + s.getFilePort() + " (data " + f + ")");
	}
}
