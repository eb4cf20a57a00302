/*
 * Runs the RMI client against a GameServerStub serving CalculatorImpl on a free loopback port. The
 * tests check a call's result and a remote exception arriving as the cause. They check that an
 * unserved interface or a stopped server gives null without leaving threads behind. They also
 * check that closeConnection puts a connection back for reuse, that dealSessionClose retires it,
 * and that many threads can share the pool.
 */
package com.game.socket.rmi.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.game.stub.GameServerStub;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import example.Calculator;
import example.RmiExample.CalculatorImpl;

public class RmiManagerTest {

	/**
	 * One server is shared by every test in the class; port is set once the server is bound.
	 */
	private static GameServerStub server;
	private static int port;

	@BeforeClass
	public static void startServer() throws Exception {
		server = new GameServerStub();
		server.register(Calculator.class, new CalculatorImpl());
		// Port 0 lets the stub bind any free port, and start returns the one it got.
		port = server.start(0);
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Test
	public void lookupAndCallReturnValueComputedFromArguments() throws Exception {
		RmiConnection<Calculator> conn = RmiManager.connection("127.0.0.1", port, Calculator.class);
		// 5 + 7 must come back as 12, computed by CalculatorImpl on the server.
		assertEquals(12, conn.getValue().add(5, 7));
		conn.close();
	}

	@Test
	public void remoteExceptionReachesCallerAsCause() throws Exception {
		RmiConnection<Calculator> conn = RmiManager.connection("127.0.0.1", port, Calculator.class);
		try {
			// divide(1, 0) throws ArithmeticException on the server; the client must raise an
			// unchecked exception with that as its cause.
			conn.getValue().divide(1, 0);
			fail();
		} catch (RuntimeException e) {
			assertTrue(e.getCause() instanceof ArithmeticException);
		} finally {
			conn.close();
		}
	}

	@Test
	public void unservedInterfaceOrStoppedServerGivesNullAndLeavesNoThreads() throws Exception {
		// Runnable is never registered, so the lookup finds nothing and connection gives null.
		assertNull(RmiManager.connection("127.0.0.1", port, Runnable.class));
		GameServerStub stopped = new GameServerStub();
		stopped.register(Calculator.class, new CalculatorImpl());
		int stoppedPort = stopped.start(0);
		// A connection is taken and given back, so the pool holds it when its server goes away.
		RmiConnection<Calculator> parked = RmiManager.connection("127.0.0.1", stoppedPort, Calculator.class);
		RmiManager.closeConnection(parked);
		stopped.stop();
		// Waits until the client notices the closed session, so the pooled connection is known to
		// be dead before the next request.
		while (parked.isOpen())
			Thread.sleep(10);
		// With the server gone, neither the dead pooled connection nor a new connect may be handed
		// out.
		assertNull(RmiManager.connection("127.0.0.1", stoppedPort, Calculator.class));

		// Counts threads before three failing connects; the loop below allows up to 40 × 50 ms = 2
		// s for any threads those attempts started to end.
		int threads = Thread.activeCount();
		for (int i = 0; i < 3; i++)
			assertNull(RmiManager.connection("127.0.0.1", stoppedPort, Calculator.class));
		for (int i = 0; i < 40 && Thread.activeCount() > threads; i++)
			Thread.sleep(50);
		assertTrue(Thread.activeCount() <= threads);
	}

	@Test
	public void connectionGivenBackIsReusedAndClosedOneReplaced() throws Exception {
		RmiConnection<Calculator> conn = RmiManager.connection("127.0.0.1", port, Calculator.class);
		RmiManager.closeConnection(conn);
		// A connection given back is handed out again as the same object for the same host, port
		// and interface.
		assertSame(conn, RmiManager.connection("127.0.0.1", port, Calculator.class));

		RmiManager.closeConnection(conn);
		// Reads the id of the connection's MINA session so that dealSessionClose can be called for
		// it; that must close the connection and drop its rmiClientMap entry.
		long sessionId = conn.getRmiClient().getSocketClient().getSession().getId();
		RmiManager.dealSessionClose(sessionId);
		assertFalse(conn.isOpen());
		assertFalse(RmiManager.rmiClientMap.containsKey(sessionId));

		// The retired connection is not reused; a new one is built and answers calls.
		RmiConnection<Calculator> fresh = RmiManager.connection("127.0.0.1", port, Calculator.class);
		assertNotSame(conn, fresh);
		assertTrue(fresh.isOpen());
		assertEquals(3, fresh.getValue().add(1, 2));
		fresh.close();
	}

	@Test
	public void connectionsAskedForAndGivenBackFromManyThreads() throws Exception {
		// Eight threads each take, use and give back a connection 50 times, so pooled connections
		// pass between threads during the run.
		ExecutorService pool = Executors.newFixedThreadPool(8);
		List<Future<Object>> runs = new ArrayList<Future<Object>>();
		for (int t = 0; t < 8; t++) {
			runs.add(pool.submit(() -> {
				for (int i = 0; i < 50; i++) {
					RmiConnection<Calculator> conn = RmiManager.connection("127.0.0.1", port, Calculator.class);
					// Expecting i + 1 ties each answer to its own arguments, so replies mixed up
					// between threads would fail.
					assertEquals(i + 1, conn.getValue().add(i, 1));
					RmiManager.closeConnection(conn);
				}
				return null;
			}));
		}
		// get rethrows any assertion failure from a worker, wrapped in ExecutionException, which
		// fails the test.
		for (Future<Object> run : runs)
			run.get();
		pool.shutdown();
	}
}
