// Stand-in written for this project: replaces the maker's appconfig library, which is not in this
// repository. Only the members that the project uses.
package de.stefanreiser.appconfig;

/**
 * The folders that ConfigLookup.getDirectory hands out.
 */
public enum Directory {
    temp,
    gnuplot_environment
}
