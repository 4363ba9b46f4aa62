// Stand-in for the module loader's ModuleContext, with only what FreeFlyModule uses.
package dev.wasteland.api;

/**
 * What the loader hands a module at boot.
 */
public interface ModuleContext {
    ModuleLogger logger();
}
