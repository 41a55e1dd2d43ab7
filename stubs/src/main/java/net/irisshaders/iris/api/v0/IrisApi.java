// Stand-in for Iris's IrisApi: a selected shader pack that is in use while shaders are on. A
// host can select a pack and make switching fail, to play the shader mod's part.
package net.irisshaders.iris.api.v0;

public final class IrisApi implements IrisApiConfig {
    private static final IrisApi INSTANCE = new IrisApi();
    private String pack;
    private boolean enabled = true;
    private boolean failing;

    public static IrisApi getInstance() {
        return INSTANCE;
    }

    public boolean isShaderPackInUse() {
        return pack != null && enabled;
    }

    public IrisApiConfig getConfig() {
        return this;
    }

    @Override
    public void setShadersEnabledAndApply(boolean enabled) {
        if (failing)
            throw new IllegalStateException("Shader pack failed to " + (enabled ? "load" : "unload"));
        this.enabled = enabled;
    }

    /** Host control: the selected pack (null for none) and whether applying a switch fails. */
    public void select(String pack, boolean failing) {
        this.pack = pack;
        this.failing = failing;
    }
}
