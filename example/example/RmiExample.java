package example;

import com.game.socket.rmi.client.RmiConnection;
import com.game.socket.rmi.client.RmiManager;
import com.game.stub.GameServerStub;

/**
 * The library's example: starts the game-server stand-in with a Calculator,
 * then calls it through RmiManager as a caller of the library would.
 * Arguments: two whole numbers. Settings: -Drmi.host (127.0.0.1), -Drmi.port (10101).
 */
public class RmiExample {

	public static class CalculatorImpl implements Calculator {
		public int add(int a, int b) {
			return a + b;
		}

		public int divide(int a, int b) {
			return a / b;
		}
	}

	public static void main(String[] args) throws Exception {
		String host = System.getProperty("rmi.host", "127.0.0.1");
		int port = Integer.getInteger("rmi.port", 10101);
		int a = Integer.parseInt(args[0]);
		int b = Integer.parseInt(args[1]);

		// the server's part: the stand-in serves a Calculator
		GameServerStub server = new GameServerStub();
		server.register(Calculator.class, new CalculatorImpl());
		server.start(port);

		RmiConnection<Calculator> connection = RmiManager.connection(host, port, Calculator.class);
		System.out.println(a + " + " + b + " = " + connection.getValue().add(a, b));
		System.out.println(a + " / " + b + " = " + connection.getValue().divide(a, b));
		RmiManager.closeConnection(connection);

		RmiConnection<Calculator> again = RmiManager.connection(host, port, Calculator.class);
		System.out.println("pooled connection handed out again: " + (again == connection));
		again.close();
		server.stop();
		// the client's thread pool lives on for a minute: end here
		System.exit(0);
	}
}
