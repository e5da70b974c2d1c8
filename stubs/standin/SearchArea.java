package standin;

/** Part of the stand-in server (see StandInServer). */
final class SearchArea implements StandInServer.Area {

	@Override
	public StandInServer.Reply handle(StandInServer.Request request) throws Exception {
		return null;
	}
}
