package stepper;

/**
 * Interface for stepper.
 */

public interface Stepper {

    /**
     * set a value of the maximum for the step.
     *
     * @param max the maximum value for the step
     */
    void setMaximum(int max);

    /**
     * set the minimum for the step.
     *
     * @param min the minimum value for the step
     */
    void setMinimum(int min);

    /**
     * set the current step for the step.
     * @param step the value of current step
     */
    void setCurStep(int step);

    /**
     * get the maximum for the step.
     *
     * @return the maximum for the step.
     */
    int getMaximum();

    /**
     * get the minimum for the step.
     *
     * @return the minimum for the step.
     */
    int getMinimum();

    /**
     * get the current step for the step.
     *
     * @return the current step for the step.
     */
    int getCurStep();

    /**
     * implement the action for step.
     */
    void start();

    /**
     * set the step unit for the step.
     *
     * @param stepUnit the step unit for the step
     */
    void setUnit(int stepUnit);

    /**
     * get the step unit for the step.
     *
     * @return the step unit for the step.
     */
    int getUnit();

    /**
     * reset the step.
     */
    void reset();

    /**
     * Set onStepChangeListener
     * @param listener onStepChangeListener.
     */
    void setOnStepChangeListener(StepChangeListener listener);
}
