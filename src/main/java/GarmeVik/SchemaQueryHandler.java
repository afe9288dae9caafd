/*
 * Serves metadata and statement calls for one session, mostly by delegation or by returning fixed
 * answers. Statement calls go to a new StatementExecutor bound to the current session, and most
 * listing methods return empty arrays. executeSystemQuery maps the target object name to a system
 * query class. That class is seeded with INFORMATION_SCHEMA column definitions from
 * metadataSource, with the registered custom handlers as a fallback, and the run is timed and
 * logged. metadataSource starts null and is set only by setMetadataSource, so that call must come
 * before getSystemRows or any named system-query branch runs.
 */
package GarmeVik;

import java.util.Hashtable;

/**
 * Обработчик запросов к метаданным
 */
class SchemaQueryHandler implements MetadataHandler, StatementHandler {

	/**
	 * Not final because setSession replaces it; every executor and request created afterwards uses
	 * the new value.
	 */
	private Session session;			// Сессия
	private final ServerInfo serverContext;
	private final ConnectionHandle connection;
	/**
	 * Custom queries keyed by normalized object name; consulted only when the object name matches
	 * none of the built-in table names checked first.
	 */
	private final Hashtable<String, CustomSystemQuery> handlers;
	private final String schemaName;	// Имя схемы
	private final LogSink logger;		// Логгер
	/**
	 * Null until setMetadataSource is called.
	 */
	private MetadataSource metadataSource;
   // - Constructors --------------------------------------------------------------------------------
	/**
	 * Конструктор
	 * @param session
	 * @param serverContext
	 * @param connection
	 * @param handlers
	 * @param schemaName
	 * @param logger
	 */
	public SchemaQueryHandler(Session session, ServerInfo serverContext, ConnectionHandle connection, Hashtable<String, CustomSystemQuery> handlers, String schemaName, LogSink logger) {
		// Only stores the arguments; the metadata source must still be supplied separately.
		this.session = session;
		this.serverContext = serverContext;
		this.connection = connection;
		this.handlers = handlers;
		this.schemaName = schemaName;
		this.logger = logger;
	}

	/**
	 * Sets the given <code>MetadataSource</code> instance.
	 * @param metadataSource
	 */
	public void setMetadataSource(MetadataSource metadataSource) {
		this.metadataSource = metadataSource;
	}

   // - Implemented operations ----------------------------------------------------------------------
	/**
	 * 
	 * @param statement
	 * @return ExecutionResult
	 * @throws Exception 
	 */
	@Override
	public ExecutionResult executeStatement(Statement statement) throws Exception {
		// Wraps the statement in a StatementRequest for the current session, so it takes the same
		// path as executeRequest.
		return executeRequest(new StatementRequest(session, statement));
	}
	
	@Override
	public ExecutionResult executeRequest(Request request) throws Exception {
      // A fresh executor per call, so no executor state carries over between requests.
      StatementExecutor executor = new StatementExecutor();
      executor.setSession(session);
		return executor.execute(request);	// Выполняем запрос
	}

	/**
	 * Run statement
	 * 
	 * @param statement
	 * @return
	 * @throws Exception 
	 */
	@Override
	public ExecutionResult runStatement(Statement statement) throws Exception {
		// Выполняем запрос
      StatementExecutor executor = new StatementExecutor();
      executor.setSession(session);
		// Unlike executeStatement, the statement goes to the executor directly without being
		// wrapped in a request.
		return executor.execute(statement);
	}

	// - Ignored operations --------------------------------------------------------------------------
	@Override
	public void setSession(Session session) {
		this.session = session;
	}
	
	@Override
	public boolean isSessionBusy() throws Exception {
		// Always reports the session as idle.
		return false;
	}

	/**
	 * These transaction and lifecycle calls, down to rollback, do nothing in this handler.
	 */
	@Override
	public void setReadOnly(boolean readOnly) throws Exception {
	}

	@Override
	public void reset() throws Exception {
	}

	@Override
	public void flush() throws Exception {
	}

	@Override
	public void commit() throws Exception {
	}

	@Override
	public void setIsolationLevel(int isolationLevel) throws Exception {
	}

	@Override
	public void rollback() throws Exception {
	}

	@Override
	public TableInfo[] getTables() throws Exception {
		// The listing methods return empty arrays rather than null, so callers can iterate without
		// null checks.
		return new TableInfo[0];
	}

	@Override
	public SchemaObject[] listSchemaObjects(String type) throws Exception {
		return new SchemaObject[0];
	}

	@Override
	public KeyInfo[] listKeys(String database, String table, String key, String[] types) throws Exception {
		return new KeyInfo[0];
	}

	@Override
	public ColumnDefinition[] getSystemRows(String catalogPattern, String schemaPattern, String tableNamePattern, String columnNamePattern) throws Exception {
		// The one listing call that delegates; it dereferences metadataSource, so
		// setMetadataSource must have been called.
		return metadataSource.getSystemRows(catalogPattern, schemaPattern, tableNamePattern, columnNamePattern);
	}

	@Override
	public ProcedureInfo[] listProcedures(String catalog, String schema, String typeName) throws Exception {
		return new ProcedureInfo[0];
	}

	@Override
	public FunctionInfo[] listFunctions(String catalog, String schema, String name, int type) throws Exception {
		return new FunctionInfo[0];
	}

	@Override
	public ParameterInfo[] listParameters(String catalog, String schema, String routine) throws Exception {
		return new ParameterInfo[0];
	}

	@Override
	public RelationInfo[] listForeignKeys(String catalog, String schema, String table) throws Exception {
		return new RelationInfo[0];
	}

	@Override
	public GrantInfo[] listPrivileges(String catalog, String schema, String table) throws Exception {
		return new GrantInfo[0];
	}

	@Override
	public RelationInfo[] listViews(String catalog, String schema, String view) throws Exception {
		return new RelationInfo[0];
	}

	@Override
	public GrantInfo[] listTriggers(String catalog, String schema, String table) throws Exception {
		return new GrantInfo[0];
	}
	
   // - Implemented operations ----------------------------------------------------------------------
	@Override
	public Request createRequest(Statement statement) throws Exception {
		return new StatementRequest(session, statement);
	}

	@Override
	public ResultPage fetchResult(Request request) throws Exception {
		// No paged results are produced here; callers always get null.
		return null;
	}

	@Override
	public QueryResult executeSystemQuery(Request request, FetchOptions options, int size) throws Exception {
		// Получаем команду
		Statement statement = request.getStatement();
		SqlCommand command = statement.getCommand();
		SystemQuery query = null;
		// query stays null when no branch below matches, which leads to the unsupported-statement
		// error.
		String commandText = null;
		
		// Проверка
		if (null == command || null == command.getTarget()) {
			// No command or no target yields a result with zero column definitions.
			return new StaticQuery(new ColumnDefinition[0]).run();
		}
		
		// Проверка
		if (null == command.getTarget().getSchema()) {
			// A target without a schema runs as a plain query capped at one row; the cast requires
			// the session to implement QueryOptions, otherwise a ClassCastException is thrown.
			SimpleQuery simple = new SimpleQuery();
			simple.setOptions((QueryOptions) session);
			simple.setCommand(command);
			simple.setMaxRows(1);
			simple.prepare();
			return simple.execute(options);
		}
		
		// Текст запроса для логгирования
 		if (statement.getCommand().getText() != null) {
			// commandText is used only in log messages; without stored text it is rebuilt by
			// translating the SQL through the MySQL dialect.
			commandText = statement.getCommand().getText();
		} else {
			SqlDialect dialect = DialectRegistry.get("MySQL");
			commandText = dialect.translate(statement.getCommand().getSql());
		}

 		// Логгирование
		long t = System.currentTimeMillis();

		// Разбираем имя объекта
		String objectName = command.getTarget().getName();
		// The parsed parts feed setFirstPart and setSecondPart for the query classes that take
		// them.
		NameParser qualifiedName = new NameParser(objectName);
		command.getTarget().parseName(qualifiedName);

		String firstNamePart = qualifiedName.getFirstPart();
		String secondNamePart = qualifiedName.getSecondPart();
		
		// Matching ignores case, so an object name of "tables" selects the TablesQuery branch;
		// each branch fetches that table's column definitions and wraps them with SystemRows.of.
		if (StringUtils.equalsIgnoreCase("SCHEMATA", objectName)) {
			ColumnDefinition[] columns = metadataSource.getSystemRows(null, "INFORMATION_SCHEMA", "SCHEMATA", null);
			query = new SchemataQuery(connection, SystemRows.of(columns));
			query.setCommand(command);
			query.init();
		} else if (StringUtils.equalsIgnoreCase("TABLES", objectName)) {
			ColumnDefinition[] columns = metadataSource.getSystemRows(null, "INFORMATION_SCHEMA", "TABLES", null);
			query = new TablesQuery(connection, SystemRows.of(columns));
			query.setFirstPart(firstNamePart);
			query.setCommand(command);
			query.init();
		} else if (StringUtils.equalsIgnoreCase("VIEWS", objectName)) {
			ColumnDefinition[] columns = metadataSource.getSystemRows(null, "INFORMATION_SCHEMA", "VIEWS", null);
			query = new ViewsQuery(connection, SystemRows.of(columns));
			query.setCommand(command);
			query.setFirstPart(firstNamePart);
			query.init();
		} else if (StringUtils.equalsIgnoreCase("COLUMNS", objectName)) {
			ColumnDefinition[] columns = metadataSource.getSystemRows(null, "INFORMATION_SCHEMA", "COLUMNS", null);
			query = new ColumnsQuery(connection, SystemRows.of(columns)); 
			query.setCommand(command);
			query.setFirstPart(firstNamePart);
			query.setSecondPart(secondNamePart);
			query.init();
		} else if (StringUtils.equalsIgnoreCase("TRIGGERS", objectName)) {
			ColumnDefinition[] columns = metadataSource.getSystemRows(null, "INFORMATION_SCHEMA", "TRIGGERS", null);
			// Built from column definitions alone, with no command and no init call; the other
			// StaticQuery branches below follow the same pattern.
			query = new StaticQuery(SystemRows.of(columns));
		} else if (StringUtils.equalsIgnoreCase("STATISTICS", objectName)) {
			ColumnDefinition[] columns = metadataSource.getSystemRows(null, "INFORMATION_SCHEMA", "STATISTICS", null);
			query = new StatisticsQuery(connection, SystemRows.of(columns));
			query.setFirstPart(firstNamePart);
			query.setSecondPart(secondNamePart);
			query.setCommand(command);
			query.init();
		} else if (StringUtils.equalsIgnoreCase("ROUTINES", objectName)) {
			ColumnDefinition[] columns = metadataSource.getSystemRows(null, "INFORMATION_SCHEMA", "ROUTINES", null);
			query = new RoutinesQuery(connection, SystemRows.of(columns));
			query.setCommand(command);
			query.setFirstPart(firstNamePart);
			query.init();
		} else if (StringUtils.equalsIgnoreCase("PARAMETERS", objectName)) {
			ColumnDefinition[] columns = metadataSource.getSystemRows(null, "INFORMATION_SCHEMA", "PARAMETERS", null);
			query = new ParametersQuery(connection, SystemRows.of(columns));
			query.setCommand(command);
			query.setFirstPart(firstNamePart);
			query.setSecondPart(secondNamePart);
			query.init();
		} else if (StringUtils.equalsIgnoreCase("REFERENTIAL_CONSTRAINTS", objectName)) {
			ColumnDefinition[] columns = metadataSource.getSystemRows(null, "INFORMATION_SCHEMA", "REFERENTIAL_CONSTRAINTS", null);
			query = new StaticQuery(SystemRows.of(columns));
		} else if (StringUtils.equalsIgnoreCase("KEY_COLUMN_USAGE", objectName)) {
			ColumnDefinition[] columns = metadataSource.getSystemRows(null, "INFORMATION_SCHEMA", "KEY_COLUMN_USAGE", null);
			query = new KeyColumnUsageQuery(connection, SystemRows.of(columns));
			query.setCommand(command);
			query.setFirstPart(firstNamePart);
			query.setSecondPart(secondNamePart);
			query.init();
		} else if (StringUtils.equalsIgnoreCase("TABLE_CONSTRAINTS", objectName)) {
			ColumnDefinition[] columns = metadataSource.getSystemRows(null, "INFORMATION_SCHEMA", "TABLE_CONSTRAINTS", null);
			query = new TableConstraintsQuery(connection, SystemRows.of(columns));
			query.setFirstPart(firstNamePart);
			query.setSecondPart(secondNamePart);
			query.setCommand(command);
			query.init();
		} else if (StringUtils.equalsIgnoreCase("User", objectName)) {
			ColumnDefinition[] columns = metadataSource.getSystemRows(null, "INFORMATION_SCHEMA", "User", null);
			// UsersQuery takes the server context instead of the connection and is given no
			// command.
			query = new UsersQuery(serverContext, SystemRows.of(columns));
		} else if (StringUtils.equalsIgnoreCase("db", objectName)) {
			ColumnDefinition[] columns = metadataSource.getSystemRows(null, "INFORMATION_SCHEMA", "db", null);
			// Like UsersQuery, this uses the server context, but it does receive the command and
			// is initialized.
			query = new DatabaseQuery(serverContext, SystemRows.of(columns));
			query.setCommand(command);
			query.init();
		} else if (StringUtils.equalsIgnoreCase("tables_priv", objectName)) {
			ColumnDefinition[] columns = metadataSource.getSystemRows(null, "INFORMATION_SCHEMA", "tables_priv", null);
			query = new StaticQuery(SystemRows.of(columns));
		} else if (StringUtils.equalsIgnoreCase("columns_priv", objectName)) {
			ColumnDefinition[] columns = metadataSource.getSystemRows(null, "INFORMATION_SCHEMA", "columns_priv", null);
			query = new StaticQuery(SystemRows.of(columns));
		} else if (StringUtils.equalsIgnoreCase("procs_priv", objectName)) {
			ColumnDefinition[] columns = metadataSource.getSystemRows(null, "INFORMATION_SCHEMA", "procs_priv", null);
			query = new StaticQuery(SystemRows.of(columns));
		} else if (StringUtils.equalsIgnoreCase("proc", objectName)) {
			ColumnDefinition[] columns = metadataSource.getSystemRows(null, "INFORMATION_SCHEMA", "proc", null);
			query = new ProceduresQuery(connection, SystemRows.of(columns));
			query.setCommand(command);
			query.setFirstPart(firstNamePart);
			query.init();
		} else if (StringUtils.equalsIgnoreCase("CHARACTER_SETS", objectName)) {
			ColumnDefinition[] columns = metadataSource.getSystemRows(null, "INFORMATION_SCHEMA", "CHARACTER_SETS", null);
			// Character sets and collations get only their column definitions, with no connection
			// or command.
			query = new CharacterSetsQuery(SystemRows.of(columns));
		} else if (StringUtils.equalsIgnoreCase("COLLATIONS", objectName)) {
			ColumnDefinition[] columns = metadataSource.getSystemRows(null, "INFORMATION_SCHEMA", "COLLATIONS", null);
			query = new CollationsQuery(SystemRows.of(columns));
        // Обрабатываем запросы к пользовательским CustomQuery
        } else if (handlers.containsKey(StringUtils.normalize(objectName))) {
        	// The stored handler instance itself is returned, so the setLogger and setSchemaName
        	// calls below modify that shared object on every use.
        	query = handlers.get(StringUtils.normalize(objectName));
		}
		
		// Выбрасываем исключение, если запрос нигде не перехвачен
		if (null == query) {
			// The error shows the command text, or the formatted SQL when the text is empty, and
			// carries code 393220.
			String sql = command.getText();
			
			// Вычисляем если нет
			if (StringUtils.isEmpty(sql)) {
				SqlFormatter fmt = new SqlFormatter();
				sql = fmt.format(command.getSql());
			}			
			
			// Выбрасываем исключение
			throw ErrorFactory.wrap(ErrorFactory.builder(Messages.format("The SQL statement '{0}' is not supported.", new Object[] {sql})).withCode(393220).build());
		}

		// Настраиваем для логгирования
		query.setLogger(logger);
		// Set before run so the query can log under the same schema name as this handler.
		query.setSchemaName(schemaName);

		// Выполняем запрос
		try {
			// Elapsed time is measured from t, which is taken before name parsing and the
			// getSystemRows call, so the reported milliseconds include query setup.
			QueryResult result = query.run();	// Run request
			
			// Сообщаем об успехе
			if (null != logger) {
				 // Success is logged at level 2 with the row count, for example "…: 5 affected
				 // results (12 ms)".
				 logger.log(2, schemaName, Messages.format("The {0} was successful: {1} affected results ({2} ms).", new Object[] {"system query [" + SqlUtil.abbreviate(commandText) + "]", result.getRowCount(), System.currentTimeMillis() - t}));
			}
			
			return result;
		} catch (Exception xerror) {
			// Сообщаем об ошибке
			if (null != logger) {
				String message = Messages.format("The {0} failed. Error: {1}.",  new Object[] {"system query [" + SqlUtil.abbreviate(commandText) + "]", StringUtils.exceptionName(xerror) + " - " + StringUtils.exceptionMessage(xerror)});
				
				// Failures are logged at level 0, then the original exception is rethrown
				// unchanged.
				logger.log(0, schemaName, message);
			}
			
			// Выбрасываем исключение дальше
			throw xerror;
		}
	}

	/**
	 * close, open and prepare are no-ops.
	 */
	@Override
	public void close() throws Exception {
	}

	@Override
	public void open() throws Exception {
	}

	@Override
	public void prepare() throws Exception {
	}

	@Override
	public StatementHandler getParent() throws Exception {
		// This handler has no parent.
		return null;
	}

	/**
	 * There is nothing to release per request.
	 */
	@Override
	public void release(Request request) throws Exception {
	}
}
