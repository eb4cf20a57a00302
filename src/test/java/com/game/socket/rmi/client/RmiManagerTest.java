package com.game.socket.rmi.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.game.stub.GameServerStub;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import example.Calculator;
import example.RmiExample.CalculatorImpl;

public class RmiManagerTest {

	private static GameServerStub server;
	private static int port;

	@BeforeClass
	public static void startServer() throws Exception {
		server = new GameServerStub();
		server.register(Calculator.class, new CalculatorImpl());
		port = server.start(0);
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Test
	public void lookupAndCallReturnValueComputedFromArguments() throws Exception {
		RmiConnection<Calculator> conn = RmiManager.connection("127.0.0.1", port, Calculator.class);
		assertEquals(12, conn.getValue().add(5, 7));
		conn.close();
	}

	@Test
	public void remoteExceptionReachesCallerAsCause() throws Exception {
		RmiConnection<Calculator> conn = RmiManager.connection("127.0.0.1", port, Calculator.class);
		try {
			conn.getValue().divide(1, 0);
			fail();
		} catch (RuntimeException e) {
			assertTrue(e.getCause() instanceof ArithmeticException);
		} finally {
			conn.close();
		}
	}

	@Test
	public void unservedInterfaceOrNoServerGivesNull() throws Exception {
		assertNull(RmiManager.connection("127.0.0.1", port, Runnable.class));
		GameServerStub closed = new GameServerStub();
		int freePort = closed.start(0);
		closed.stop();
		assertNull(RmiManager.connection("127.0.0.1", freePort, Calculator.class));
	}

	@Test
	public void connectionGivenBackIsReusedAndClosedOneReplaced() throws Exception {
		RmiConnection<Calculator> conn = RmiManager.connection("127.0.0.1", port, Calculator.class);
		RmiManager.closeConnection(conn);
		assertSame(conn, RmiManager.connection("127.0.0.1", port, Calculator.class));

		RmiManager.closeConnection(conn);
		long sessionId = conn.getRmiClient().getSocketClient().getSession().getId();
		RmiManager.dealSessionClose(sessionId);
		assertFalse(conn.isOpen());
		assertFalse(RmiManager.rmiClientMap.containsKey(sessionId));

		RmiConnection<Calculator> fresh = RmiManager.connection("127.0.0.1", port, Calculator.class);
		assertNotSame(conn, fresh);
		assertTrue(fresh.isOpen());
		assertEquals(3, fresh.getValue().add(1, 2));
		fresh.close();
	}
}
