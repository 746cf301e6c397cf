package app.register;

/**
 * Marks the constructor of AppRegisterManager that is reached through its holder.
 */
public final class ManagerAccess {}
