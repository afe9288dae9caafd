/*
 * Wraps another Factory: paged requests are built by the wrapped factory, and responses are built
 * by the base class with the nocache argument replaced by the wrapped factory's isEnabled()
 * result.
 */
package GarmeVik;

class CachedFactoryDelegate extends AbstractFactory {

	private Factory factory;

	public CachedFactoryDelegate(Factory factory, Request request, Context cxt) {
		super(request, cxt);

		this.factory = factory;
	}

	@Override
	protected PagedRequest createPagedRequest(Request request)
			throws Exception {
		return factory.createPagedRequest(request);
	}

	@Override
	protected Response createResponse(Params params, Request request,
			boolean nocache) throws Exception {
		return super.createResponse(params, request, factory.isEnabled());
	}

}
