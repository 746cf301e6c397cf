package welsaria;

/**
 * Runs a push-channel action given by its number and returns the action's result code.
 */
public interface PushActionHandler {
    int execute(int actionType);
}
