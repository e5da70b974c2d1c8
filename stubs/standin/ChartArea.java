package standin;

/** Part of the stand-in server (see StandInServer). */
final class ChartArea implements StandInServer.Area {

	@Override
	public StandInServer.Reply handle(StandInServer.Request request) throws Exception {
		return null;
	}
}
