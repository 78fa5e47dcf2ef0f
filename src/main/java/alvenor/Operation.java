package alvenor;

/**
 * Marks a request that performs a GATT operation, as opposed to one that only changes state.
 */
public interface Operation {
}
