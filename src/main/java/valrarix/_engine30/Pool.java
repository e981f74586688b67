package valrarix._engine30;

/**
 * SceneManager holds one; nothing is taken from it yet.
 */
public class Pool {
}
