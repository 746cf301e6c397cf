package sdk.task;

/**
 * Unit of work with a boolean-returning process step, a priority and a type.
 */
public interface Task {

    boolean process();

    int getPriority();

    int getType();

}
