/*
 * Exposes the package-scoped C2D_MESSAGE permission name as a compile-time string constant.
 */
package de.welsaza.mo.pe;

public final class Manifest {
    public static final class permission {
	public static final String C2D_MESSAGE="de.welsaza.mo.pe.permission.C2D_MESSAGE";
    }
}
