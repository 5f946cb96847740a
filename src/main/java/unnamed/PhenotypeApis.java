package unnamed;

/** Support class for the phenotype API. */
public abstract class PhenotypeApis
{
	/**
	 * Shared descriptor named "Phenotype.API", built from validator kind 7 and mapper kind 5.
	 */
	public static final PageHolder API = new PageHolder("Phenotype.API", new ApiValidator((byte) 7), new ApiMapper((byte) 5));
}
