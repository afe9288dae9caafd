package GarmeVik;

/** The steps of a call that sets up or stops a notification channel. */
public interface WatchProcessor {
  void readOptions(CommandRequest context) throws DefinitionException;

  void addChannelFields(CommandRequest context) throws DefinitionException;

  void addQueryParams(CommandRequest context) throws DefinitionException;

  void begin(CommandRequest context) throws DefinitionException;
}
