package ch.brilanix.brilanix;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="ch.brilanix.brilanix.permission.C2D_MESSAGE";
    }
}
