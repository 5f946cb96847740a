package unnamed;

/**
 * Adds nothing to dramerex.lr, and the constructor forwards all sixteen arguments in the
 * same order.
 */
public final class BannerAdLoader extends dramerex.lr {
    public BannerAdLoader(ValueProvider value_provider, dramerex.kd0 config, dramerex.r94 request, AssetLoader asset_loader, dramerex.ia1 selection, dramerex.fn printer, dramerex.SdkAdSize logger, BaseConfig tracker, dramerex.LoadAdFormat format, long token, int period, dramerex.AdLoadParams params, dramerex.p00 builder, dramerex.ik3 environment, String id, dramerex.is2 severity) {
        super(value_provider, config, request, asset_loader, selection, printer, logger, tracker, format, token, period, params, builder, environment, id, severity);
    }
}
