package example;

/** The example's service, served by the game-server stand-in. */
public interface Calculator {

	int add(int a, int b);

	int divide(int a, int b);
}
