/*
 * Drive feature that builds a GetInfo request URL and sends it, with the response written through
 * the session. It also publishes the definitions of GetInfo commands as JSON keyed by path.
 * buildRequest sets requestUrl, which applyExtraInfo then uses after super.prepare.
 */
package GarmeVik;

import java.util.Hashtable;

public class ServiceInfoFeature extends DriveFeature implements ExtraInfoFeature {

	public ServiceInfoFeature() {
	}
	
   @Override
   public void applyExtraInfo(Session session) throws DefinitionException {
       super.prepare(session);
       HttpRequest request = FileEntities.create(connection, requestUrl);
       ResponseWriter response = FileEntities.create(session, null);
       RequestCommand command = new RequestCommand(request, response);
       command.execute();
   }
    
    
	@Override
	public void addElements(Session session) throws DefinitionException {
		super.addElements(session);
		putElementMap(session);
	}
	
    /**
     * Each command's internal name has its dots turned into slashes under /json/, so a.b.c maps to
     * /json/a/b/c; the table is stored as the session attribute elementMap, and any error is
     * wrapped by ErrorFactory.
     */
    private void putElementMap(Session session) throws DefinitionException {
        Hashtable map = new Hashtable();
        
        try {
            for (CommandInfo command : connection.getCommands(null, null, "GetInfo")) {
            	String commandName = command.getAttribute("other:internalname");
                String path = "/json/"+StringUtils.replace(commandName, ".", "/");
                
                map.put(path, StringUtils.toJsonValue(command.getDefinition()));
            }
        } catch(Exception e){
            throw ErrorFactory.wrap(e);
        }
        
        session.setAttribute("elementMap", map);
    }

	
	@Override
	public void buildRequest(Session session) throws DefinitionException {
		requestUrl = new DriveRequestFactory.RequestBuilder(ServiceType.SP, "GetInfo").withFields("*").withOptions(connection).build().getUrl();
	}

	@Override
	public void finish(Session session) throws DefinitionException {
	}

	@Override
	public String getNamespace() {
		return "";
	}
}
