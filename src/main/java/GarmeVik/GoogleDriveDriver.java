/*
 * Builds a JDBC driver for Google Drive that turns a connection URL and caller properties into a
 * GoogleDriveConnection. acceptsURL decides which URL prefixes belong to the driver. connect
 * reuses it, strips the prefix, then normalizes and optionally validates property names. It merges
 * caller properties, registry definitions and URL settings into one table and hands that to
 * ConnectionSettingsRegistry before building the connection. getPropertyInfo reports a fixed list
 * of Google Drive properties, or a product's registry definitions when the URL carries a product
 * prefix. The static driverPrefixes array and the public runtimeKey field are shared by every
 * instance.
 */
package GarmeVik;

import cdata.jdbc.googledrive.GoogleDriveConnection;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Logger;

// JDBC driver for Google Drive connections.
public class GoogleDriveDriver extends BaseDriver implements Driver {

    /**
     * The array reference is shared with ProductRegistry.productIds, not copied. Every loop over
     * it in this class starts at index 1, so entry 0 is never used as a URL prefix. Each later
     * entry, followed by a colon, may precede a normal driver URL: an id "x" lets
     * "x:jdbc:googledrive:..." through.
     */
    private static final String[] driverPrefixes = ProductRegistry.productIds;
    /**
     * Optional key applied to connections made through any instance. connect writes it as the rtk
     * setting only when the merged settings have no rtk value or an empty one, so a non-empty rtk
     * from the caller or the URL always wins.
     */
    public static String runtimeKey;

    static {
        // Runs once when the class is initialized, so loading the class is enough to register an
        // instance with DriverManager. A failed registration is rethrown as
        // ExceptionInInitializerError, so class initialization fails instead of leaving the driver
        // silently unregistered.
        try {
            java.sql.DriverManager.registerDriver(new GoogleDriveDriver());
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    /**
     * Has no body of its own; any setup comes from BaseDriver's constructor. The static block
     * above creates one instance this way for registration.
     */
    public GoogleDriveDriver() throws SQLException {
    }

    /**
     * Matching ignores case because the URL is lowercased before any prefix test:
     * "JDBC:GoogleDrive:Foo=1" is accepted. A null or empty URL returns false, and connect then
     * returns null for it.
     */
    @Override
    public boolean acceptsURL(String url) throws SQLException {
        String prefix = "";
        // The flag is read again from the system properties on every call, so changing it at
        // runtime affects later checks. Only the text "true", in any case, sets it. When it is
        // set, a bare URL must use the longer vendor-qualified prefix and "jdbc:googledrive:" on
        // its own is rejected.
        boolean useCDataPrefixOnly = Boolean.parseBoolean(StringUtils.getSystemProperty("cdata.jdbc.useCDataPrefixOnly", "false"));

        if (url == null || url.isEmpty()){
            return false;
        }

        url = url.toLowerCase();

        // Both bare prefixes are tried before any product id, so an ordinary URL is accepted
        // whatever the registry holds.
        if (url.startsWith("jdbc:cdata:googledrive:") || (!useCDataPrefixOnly && url.startsWith("jdbc:googledrive:"))) {
            return true;
        }
        // The flag read above does not apply here: after a product-id prefix, both the short and
        // the vendor-qualified forms are accepted. The URL side is lowercased, but each id is used
        // exactly as stored in the array.
        for (int i = 1; i < driverPrefixes.length; i++) {
            prefix = driverPrefixes[i] + ":";
            if (url.startsWith(prefix + "jdbc:cdata:googledrive:" ) || url.startsWith(prefix + "jdbc:googledrive:" )) {
                return true;
            }
        }
        // No prefix matched. This includes a URL that has a product id but no driver part after
        // it.
        return false;
    }

    /**
     * Builds a new list on each call, so callers may change what they get. connect uses it twice:
     * its names join the allowed-name set for validation, and each name is then copied from the
     * caller's properties when present. Every entry is lowercase with no spaces or underscores,
     * the form names take after normalization. "serialization.format" keeps its dot because
     * normalization strips only spaces and underscores.
     */
    private static ArrayList<String> knownPropertyNames() {
        ArrayList<String> arrayList = new ArrayList();
        arrayList.add("allownormalizebitasbool");
        arrayList.add("allowreadonlycolumnsinupdate");
        arrayList.add("appendzerosuffixtodecimal");
        arrayList.add("batchsize");
        arrayList.add("booleanasbit");
        arrayList.add("booleancolumnsize");
        arrayList.add("cachecommandtimeout");
        arrayList.add("cachedbhaspoolingenabled");
        arrayList.add("cacheoptions");
        arrayList.add("cacheschema");
        arrayList.add("cachestatusconnection");
        arrayList.add("cachestatusprovider");
        arrayList.add("cachetransactionsize");
        arrayList.add("charset");
        arrayList.add("checkpromptmode");
        arrayList.add("class");
        arrayList.add("clientculture");
        arrayList.add("connecttimeout");
        arrayList.add("contentbidiformatstr");
        arrayList.add("convertdatetimetogmt");
        arrayList.add("culture");
        arrayList.add("customizeddefaultcatalogname");
        arrayList.add("customizeddefaultschemaname");
        arrayList.add("customizedlog");
        arrayList.add("database");
        arrayList.add("datestringformat");
        arrayList.add("datetimestringformat");
        arrayList.add("dbtable");
        arrayList.add("decimalroundingmode");
        arrayList.add("defaultbinarysize");
        arrayList.add("defaultcolumnsize");
        arrayList.add("defaultdecimalprecision");
        arrayList.add("defaultdecimalscale");
        arrayList.add("defaultlongvarcharcolumnsize");
        arrayList.add("defaulttimestampscale");
        arrayList.add("disabletelemetry");
        arrayList.add("driver");
        arrayList.add("driverconfigonly");
        arrayList.add("emptydatevalue");
        arrayList.add("enabledscripttypes");
        arrayList.add("enableexecspschemaonlyquery");
        arrayList.add("enableloosecriteriaevaluation");
        arrayList.add("enablemultipesyncs");
        arrayList.add("enablepowerbicriteriamodifier");
        arrayList.add("encalgo");
        arrayList.add("enciv");
        arrayList.add("enckey");
        arrayList.add("enckeylen");
        arrayList.add("excludeembeddedschemas");
        arrayList.add("executestoredprocforschema");
        arrayList.add("fetchsize");
        arrayList.add("hideconnectionstringinlog");
        arrayList.add("hidecustomerdatainexceptions");
        arrayList.add("hideproperties");
        arrayList.add("httpversion");
        arrayList.add("identifierquotestring");
        arrayList.add("ignoretypeerrors");
        arrayList.add("ignoretypes");
        arrayList.add("includespresultcolumns");
        arrayList.add("includesynonyms");
        arrayList.add("invariantdecimalstring");
        arrayList.add("jar");
        arrayList.add("javatruststorepassword");
        arrayList.add("javatruststorepath");
        arrayList.add("javatruststoreprovider");
        arrayList.add("javatruststoretype");
        arrayList.add("jdbcdriverclassname");
        arrayList.add("jdbcurl");
        arrayList.add("logprefix");
        arrayList.add("maxbinarysize");
        arrayList.add("maxkeycolumnsize");
        arrayList.add("maxprecision");
        arrayList.add("maxthreads");
        arrayList.add("metadatabidiformatstr");
        arrayList.add("metadatasources");
        arrayList.add("minimumdatetime");
        arrayList.add("oauthencryptkey");
        arrayList.add("oauthgranttype");
        arrayList.add("oauthrefreshcontext");
        arrayList.add("odadriverclass");
        arrayList.add("odajndiname");
        arrayList.add("odapassword");
        arrayList.add("odapropertyconfigid");
        arrayList.add("odaurl");
        arrayList.add("odauser");
        arrayList.add("oemkey");
        arrayList.add("password");
        arrayList.add("platformsslvalidatormode");
        arrayList.add("pli");
        arrayList.add("preferreddateformats");
        arrayList.add("preferredtimeformats");
        arrayList.add("preloaddatalocation");
        arrayList.add("prompt");
        arrayList.add("providerpermissions");
        arrayList.add("pwd");
        arrayList.add("query");
        arrayList.add("querycache");
        arrayList.add("queryenginemode");
        arrayList.add("refreshmetadataonschemadiscovery");
        arrayList.add("remarksreporting");
        arrayList.add("replaceinvaliddateswithnull");
        arrayList.add("replaceinvalidvalueswithnull");
        arrayList.add("replicateignoredeletederrors");
        arrayList.add("replicateinterval");
        arrayList.add("replicatestartdate");
        arrayList.add("reportmetadataexceptions");
        arrayList.add("returncatalog");
        arrayList.add("returnschema");
        arrayList.add("returnviewsastables");
        arrayList.add("rowsetbuffer");
        arrayList.add("schemacacheduration");
        arrayList.add("selectmethod");
        arrayList.add("serialization.format");
        arrayList.add("setbigstringtryclob");
        arrayList.add("sqldbmsname");
        arrayList.add("sslcert");
        arrayList.add("supportaccesslinkedmode");
        arrayList.add("supportenhancedsql");
        arrayList.add("supportnativedatatype");
        arrayList.add("supportscatalogsintabledefinitions");
        arrayList.add("supportsschemasintabledefinitions");
        arrayList.add("testpooledconnection");
        arrayList.add("throwskeynotfound");
        arrayList.add("timestringformat");
        arrayList.add("tokenstorecontext");
        arrayList.add("transactionasbatch");
        arrayList.add("uid");
        arrayList.add("url");
        arrayList.add("usecacheinaccesslinkedmode");
        arrayList.add("usecolumnlabelascolumnname");
        arrayList.add("useinternalsecurityapi");
        arrayList.add("useplatformsslvalidator");
        arrayList.add("user");
        arrayList.add("useragent");
        arrayList.add("userid");
        arrayList.add("username");
        arrayList.add("userviewsschemaname");
        arrayList.add("validatestoredprocedureparameters");
        arrayList.add("webservertimeout");
        return arrayList;
    }

    /**
     * By the JDBC contract, returning null for a URL this driver does not accept lets
     * DriverManager try other drivers. Past that check the method either returns a new connection
     * or throws; it never returns null.
     */
    @Override
    public Connection connect(String url, Properties info) throws SQLException {
        ConnectionSettings connectionSettings = null;
        if (!acceptsURL(url)) {
            return null;
        }
        // Allowed-name set used for validation: the names listed here plus everything from
        // knownPropertyNames. All are lowercase with no spaces or underscores, so they compare
        // directly with normalized caller and URL names.
        HashSet<String> staticProperties = new HashSet<String>();
        staticProperties.add("authscheme");
        staticProperties.add("autocache");
        staticProperties.add("awsworkloadidentityconfig");
        staticProperties.add("azureworkloadidentityconfig");
        staticProperties.add("browsableschemas");
        staticProperties.add("cacheconnection");
        staticProperties.add("cachedriver");
        staticProperties.add("cachelocation");
        staticProperties.add("cachemetadata");
        staticProperties.add("cachetolerance");
        staticProperties.add("callbackurl");
        staticProperties.add("connectionlifetime");
        staticProperties.add("connectonopen");
        staticProperties.add("delegatedserviceaccounts");
        staticProperties.add("firewallautodetect");
        staticProperties.add("firewallpassword");
        staticProperties.add("firewallport");
        staticProperties.add("firewallserver");
        staticProperties.add("firewalltype");
        staticProperties.add("firewalluser");
        staticProperties.add("initiateoauth");
        staticProperties.add("location");
        staticProperties.add("logfile");
        staticProperties.add("logmodules");
        staticProperties.add("maxlogfilecount");
        staticProperties.add("maxlogfilesize");
        staticProperties.add("maxrows");
        staticProperties.add("oauthaccesstoken");
        staticProperties.add("oauthclientid");
        staticProperties.add("oauthclientsecret");
        staticProperties.add("oauthexpiresin");
        staticProperties.add("oauthjwtcert");
        staticProperties.add("oauthjwtcertpassword");
        staticProperties.add("oauthjwtcertsubject");
        staticProperties.add("oauthjwtcerttype");
        staticProperties.add("oauthjwtissuer");
        staticProperties.add("oauthjwtsubject");
        staticProperties.add("oauthrefreshtoken");
        staticProperties.add("oauthsettingslocation");
        staticProperties.add("oauthtokentimestamp");
        staticProperties.add("oauthverifier");
        staticProperties.add("offline");
        staticProperties.add("other");
        staticProperties.add("pagesize");
        staticProperties.add("poolidletimeout");
        staticProperties.add("poolmaxsize");
        staticProperties.add("poolminsize");
        staticProperties.add("poolwaittime");
        staticProperties.add("proxyauthscheme");
        staticProperties.add("proxyautodetect");
        staticProperties.add("proxyexceptions");
        staticProperties.add("proxypassword");
        staticProperties.add("proxyport");
        staticProperties.add("proxyserver");
        staticProperties.add("proxyssltype");
        staticProperties.add("proxyuser");
        staticProperties.add("pseudocolumns");
        staticProperties.add("readonly");
        staticProperties.add("requestingserviceaccount");
        staticProperties.add("rtk");
        staticProperties.add("scope");
        staticProperties.add("sslservercert");
        staticProperties.add("supportsalldrives");
        staticProperties.add("tables");
        staticProperties.add("timeout");
        staticProperties.add("useconnectionpooling");
        staticProperties.add("userdefinedviews");
        staticProperties.add("verbosity");
        staticProperties.add("views");
        staticProperties.add("workloadpoolid");
        staticProperties.add("workloadprojectid");
        staticProperties.add("workloadproviderid");
        // The same list object is kept as allProperties and reused further down to copy matching
        // caller values.
        ArrayList<String> allProperties = knownPropertyNames();
        for (String s : allProperties) {
            staticProperties.add(s);
        }
        // Stays null for bare URLs; only a product-id prefix loads definitions here. Whether pd is
        // null later decides how caller properties are copied and whether all definitions or only
        // common ones are applied.
        PropertyDefinitions pd = null;
        int startOfSettings = 0;  // 1 when the URL names a driver configuration only
        String dsnName = "";
        // Checked first because the config form also starts with the plain vendor-qualified
        // prefix; checked later, "config:" would stay inside dsnName. There is no length check
        // here, so a URL ending right after "config:" leaves dsnName empty and still sets
        // startOfSettings. Only the vendor-qualified prefix has a config form:
        // "jdbc:googledrive:config:x" takes the short-prefix branch and gets dsnName "config:x".
        if (url.toLowerCase().startsWith("jdbc:cdata:googledrive:config:")) {
            dsnName = url.substring("jdbc:cdata:googledrive:config:".length());
            startOfSettings = 1;
        }
        else if (url.toLowerCase().startsWith("jdbc:cdata:googledrive:") && url.length() > ("jdbc:cdata:googledrive:".length())) {
            // The length test above means a URL that is exactly the prefix falls through to the
            // else branch. substring is taken from the original url, so setting values keep their
            // case; only the prefix match ignores case.
            dsnName = url.substring("jdbc:cdata:googledrive:".length());
        }
        else if (url.toLowerCase().startsWith("jdbc:googledrive:") && url.length() > ("jdbc:googledrive:".length())) {
            dsnName = url.substring("jdbc:googledrive:".length());
        }
        else {
            // Besides product-id URLs, accepted URLs that are exactly a bare prefix also land
            // here. They match no id, so dsnName stays "" and pd stays null.
            String lowerUrl = url.toLowerCase();
            for (int i = 1; i < driverPrefixes.length; ++i) { // URL prefixed with another product id: use that product's definitions
                String id = driverPrefixes[i] + ":";
                String urlStartString = id + "jdbc:googledrive:";
                if (lowerUrl.startsWith(urlStartString)) {
                    // For each id the short form is tried before the vendor-qualified one. The
                    // first id that matches wins through break, and its definitions become pd.
                    dsnName = url.substring(urlStartString.length());
                    pd = ProductRegistry.getPropertyDefinitions(driverPrefixes[i]);
                    break;
                }
                urlStartString = id + "jdbc:cdata:googledrive:";
                if (lowerUrl.startsWith(urlStartString)) {
                    dsnName = url.substring(urlStartString.length());
                    pd = ProductRegistry.getPropertyDefinitions(driverPrefixes[i]);
                    break;
                }
            }
        }
        boolean check = true;
        // After the prefix is removed, a leading "novalidation:" turns off name checks for both
        // caller and URL properties. Example: "jdbc:googledrive:novalidation:Foo=1" leaves dsnName
        // "Foo=1" with check false. Unlike the prefixes, this marker is case-sensitive.
        if (dsnName.startsWith("novalidation:")) {
            check = false;
            dsnName = dsnName.substring("novalidation:".length());
        }

        Properties callerProperties = new Properties();
        // matchedProperties collects the effective settings for the connection. Later writes
        // overwrite earlier ones, so the order of the steps below sets precedence: caller values
        // and definition defaults first, URL settings after, then rtk and driverconfigonly.
        Hashtable matchedProperties = new Hashtable();

        // props is a second table passed to create alongside matchedProperties. It receives every
        // caller and URL property under its normalized name, whether or not a definition or known
        // name covers it.
        Hashtable props = new Hashtable();
        // Caller properties are read only when the registry holds no settings under this dsnName.
        // Otherwise this whole block is skipped: info is ignored and callerProperties stays empty
        // when handed to setDriver.
        if(ConnectionSettingsRegistry.getInstance().find(dsnName)==null)
        {
            // Keys are cast to String, so a Properties object holding a non-String key fails here
            // with ClassCastException. This code is outside the try below, so that exception is
            // not turned into an SQLException.
            for(Iterator iterator = info.keySet().iterator(); iterator.hasNext();)
            {
                String key = (String)iterator.next();
                // Normalization example: "OAuth Client_Id" loses its space and is lowercased to
                // "oauthclient_id", then loses the underscore to become "oauthclientid", the form
                // used in the allowed-name set. A name that starts with "_persist_" after space
                // removal and lowercasing keeps its underscores and skips validation.
                String propName = key.replace(" ", "").toLowerCase();
                if(!propName.startsWith("_persist_"))
                {
                    propName = propName.replace("_", "");
                    if(check)
                    {
                        // This call sits outside the try block, so anything validatePropertyName
                        // throws for a caller name reaches the caller directly. The same check on
                        // URL names further down goes through DriverUtils.toSQLException.
                        validatePropertyName(staticProperties, propName.toLowerCase());
                    }
                }
                // callerProperties keeps every caller property under its normalized name; this same
                // object is later handed to the connection with setDriver.
                callerProperties.put(propName, info.get(key));
                // props keeps the raw value object, so an InputStream or other non-string value
                // passes through unchanged. If two caller keys normalize to one name, as "User
                // Name" and "user_name" do, whichever is iterated later overwrites the other in
                // each table it reaches. Properties gives no fixed iteration order.
                props.put(propName, info.get(key));
                if ((pd != null))
                {
                    // With a product-prefixed URL every caller property goes straight into the
                    // settings, including names the definitions never mention. Reading back from
                    // callerProperties yields the value stored just above, which cannot be null.
                    putProperty(matchedProperties, propName, callerProperties.get(propName));
                }
            }
            // found records whether pd came from a product prefix. For bare URLs the generic
            // "jdbc" definitions are loaded instead, and only their rows flagged common are
            // applied.
            boolean found = true;
            if (pd == null) {
                found =false;
                pd = ProductRegistry.getPropertyDefinitions("jdbc");
            }
            if (pd == null) {
                // A missing "jdbc" definition set is a hard failure, thrown as a plain
                // SQLException outside the try.
                throw new SQLException( "No property definitions found for product: jdbc");
            }

            // Each row gives its name at column 0 and its default at column 3. copyProperty looks
            // up the lowercased name in callerProperties. A caller value wins; otherwise a
            // non-null default is written. Example: row "AuthScheme" with default "OAuth" and no
            // caller value yields "authscheme" = "OAuth", while a caller "auth_scheme" =
            // "OAuthJWT" yields "OAuthJWT".
            while (pd.next()) {
                if (found | pd.isCommon()) {
                    copyProperty(matchedProperties, pd.get(0), callerProperties, pd.get(0).toLowerCase(), pd.get(3));
                }
            }
            // A null default means only names the caller actually supplied are copied, so known
            // names never get an invented value. copyProperty writes lowercase keys, so a name
            // also covered by a definition row is just rewritten with the same caller value.
            for(String defaultPropertyName : allProperties)
            {
                copyProperty(matchedProperties, defaultPropertyName, callerProperties, defaultPropertyName.toLowerCase(), null);
            }
        }

        try {
            // The decoded form is what gets parsed and what create later receives as the settings
            // name.
            String decodedDsnName = DriverUtils.decode(dsnName);
            Hashtable p2 = FilterUtils.parseConnectionString(decodedDsnName);
            Enumeration propNames = p2.keys();
            while (propNames.hasMoreElements()) {
                String name = (String) propNames.nextElement();
                // Values are trimmed, so " 30 " becomes "30". Names are not trimmed but lose all
                // their spaces on the next line. They then follow the same lowercase, underscore
                // and "_persist_" rules as caller names.
                String value = ((String) p2.get(name)).trim();
                String propName = name.replace(" ", "").toLowerCase();
                if(!propName.startsWith("_persist_"))
                {
                    propName = propName.replace("_", "");
                    if(check)
                    {
                        validatePropertyName(staticProperties, propName.toLowerCase());
                    }
                }
                // Written after caller values and definition defaults, so a URL setting overrides
                // both: info "timeout" = "30" plus URL "Timeout=60" leaves "timeout" = "60".
                // Unlike the caller path, URL values are stored whether or not pd is set.
                matchedProperties.put(propName, value);
                props.put(propName, value);
            }
            // The null test runs first and short-circuits, so toString() is reached only for an
            // existing value. A non-null rtk of any type counts as present unless its text is
            // empty.
            if(runtimeKey != null && (matchedProperties.get("rtk") == null || matchedProperties.get("rtk").toString().isEmpty()))
            {
                matchedProperties.put("rtk", runtimeKey);
            }
            // Set after the URL settings, so a config-style URL forces driverconfigonly to "true"
            // even when the URL set it to something else. The key is written lowercase to match
            // the normalized names.
            if(startOfSettings==1)
            {
                matchedProperties.put("DriverConfigOnly".toLowerCase(), "true");
            }
            // The settings object is built from both tables and labelled "JDBC Driver", and the
            // connection is built from it. Every setting must therefore be in matchedProperties or
            // props by this point.
            connectionSettings = ConnectionSettingsRegistry.getInstance().create("JDBC Driver", decodedDsnName, matchedProperties, props);
            GoogleDriveConnection con = new GoogleDriveConnection(connectionSettings);
            // The connection is unwrapped to its internal interface so the driver can attach
            // itself with the caller's normalized properties, and then the URL exactly as given,
            // with its original case and prefix. If the unwrapped object is not a
            // ConnectionInternals, the cast throws and the catch below reports it as an
            // SQLException.
            ConnectionInternals internals = (ConnectionInternals) DriverUtils.unwrap(con);
            internals.setDriver(this, callerProperties);
            internals.setUrl(url);
            return con;
        } catch (Exception e) {
            throw DriverUtils.toSQLException(e);
        }
    }

    /**
     * Together with getMinorVersion this reports version 26.0 to DriverManager and tools.
     */
    @Override
    public int getMajorVersion() {
        return 26;
    }

    /**
     * The minor version is fixed at 0.
     */
    @Override
    public int getMinorVersion()
    {
        return 0;
    }

    /**
     * Builds the list of supported connection properties, filled with the values given in the URL.
     */
    @Override
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties properties) throws SQLException
    {
        // A null argument is replaced by an empty Properties so the getProperty fallbacks below
        // still apply. These properties only supply defaults, looked up by lowercase names such as
        // "proxyport"; getProperty is case-sensitive, so a caller key "ProxyPort" is not seen.
        if (properties == null)
            properties = new Properties();

        String dsnName = "";
        // Same prefix handling as connect, but without the config or novalidation forms: "config:"
        // or "novalidation:" stays in dsnName and becomes part of the text that is parsed.
        if (url.toLowerCase().startsWith("jdbc:cdata:googledrive:") && url.length() > ("jdbc:cdata:googledrive:".length())) {
            dsnName = url.substring("jdbc:cdata:googledrive:".length());
        }
        else if (url.toLowerCase().startsWith("jdbc:googledrive:") && url.length() > ("jdbc:googledrive:".length())) {
            // The URL is native, so parse it according to this connection.
            dsnName = url.substring("jdbc:googledrive:".length());
        }
        else {
            // URL prefixed with another product id: report that product's properties
            String lowerUrl = url.toLowerCase();
            // For a product-prefixed URL the result comes entirely from that product's registry
            // definitions; the URL's own settings and the properties argument are not used. The
            // first matching id wins.
            for (int i = 1; i < driverPrefixes.length; ++i) {
                String s = driverPrefixes[i] + ":";
                if (lowerUrl.startsWith(s + "jdbc:googledrive:") ||
                        (lowerUrl.startsWith(s + "jdbc:cdata:googledrive:"))) {
                    return buildPropertyInfo(ProductRegistry.getPropertyDefinitions(driverPrefixes[i]));
                }
            }
        }

        Hashtable p = new Hashtable();
        // Only bare URLs are parsed. A URL that is exactly a bare prefix left dsnName empty and
        // still passes through decode and parse here. Parse failures are converted to
        // SQLException.
        if (url != null && (url.toLowerCase().startsWith("jdbc:googledrive:") || url.toLowerCase().startsWith("jdbc:cdata:googledrive:")))
        {
            try {
                p = FilterUtils.parseConnectionString(DriverUtils.decode(dsnName));
            }
            catch (Exception e) {
                throw DriverUtils.toSQLException(e);
            }
        }

        Hashtable props = new Hashtable();
        // Each URL setting becomes a ConnectionProperty with its original name, its trimmed value,
        // required false and no description or choices. Those fields are filled in only if the
        // name matches an entry below; URL keys that match no listed entry are left out of the
        // result.
        Enumeration propNames = p.keys();
        while (propNames.hasMoreElements()) {
            String name = (String)propNames.nextElement();
            String value = ((String)p.get(name)).trim();
            // Keys are stored as the lookups below name them: spaces removed, in lower case.
            props.put(name.replace(" ", "").toLowerCase(), new ConnectionProperty(name, value, false, null, null));
        }

        // These working variables are overwritten by each property block below. Every block
        // repeats the same steps, so adding a property means copying one block and changing its
        // name, default, description, options and required flag.
        ArrayList<ConnectionProperty> defaultProperties = new ArrayList();
        String name = "";
        String defaultValue = "";
        String options = "";
        String description = "";
        int required = 0;
        String propertyPropName = "";

        name = "AuthScheme";
        propertyPropName = name.toLowerCase();
        // The default shown is the caller's "authscheme" property when present, else "OAuth".
        // getProperty with a non-null fallback never returns null, so the toString() call cannot
        // fail.
        defaultValue = properties.getProperty(
                propertyPropName,
                "OAuth"
        ).toString();

        description = "Specifies the authentication method used to connect to Google Drive.";
        options = "OAuth,OAuthJWT,GCPInstanceAccount,AWSWorkloadIdentity,AzureWorkloadIdentity";
        required = 0;
        ConnectionProperty c = null;
        // If the URL set AuthScheme in any case or spacing, its entry is reused. The URL value
        // stays, while name, description, required and choices are overwritten, so the name is
        // always reported as "AuthScheme".
        if(props.containsKey(propertyPropName))
        {
            c = (ConnectionProperty)props.get(propertyPropName);
            c.description = description;
            c.name = name;
            c.required = required == 1;
            // options splits into five choices here. A single-item or empty options string gives a
            // one-element array and so null choices: "" split on "," gives [""], length 1, null.
            c.choices = options.split(",").length == 1 ? null : options.split(",");
        }
        else
        {
            // When the URL did not set the property, a new entry carries the default from above
            // with the same description, required flag and choices.
            c = new ConnectionProperty(name, defaultValue, required == 1, description, options.split(",").length == 1 ? null : options.split(","));
        }
        defaultProperties.add(c);

        name = "InitiateOAuth";
        propertyPropName = name.toLowerCase();
        // Default "OFF" unless the caller passed "initiateoauth". Three comma-separated options
        // give three choices.
        defaultValue = properties.getProperty(
                propertyPropName,
                "OFF"
        ).toString();

        description = "Specifies the process for obtaining or refreshing the OAuth access token, which maintains user access while an authenticated, authorized user is working.";
        options = "OFF,REFRESH,GETANDREFRESH";
        required = 0;
        c = null;
        if(props.containsKey(propertyPropName))
        {
            c = (ConnectionProperty)props.get(propertyPropName);
            c.description = description;
            c.name = name;
            c.required = required == 1;
            c.choices = options.split(",").length == 1 ? null : options.split(",");
        }
        else
        {
            c = new ConnectionProperty(name, defaultValue, required == 1, description, options.split(",").length == 1 ? null : options.split(","));
        }
        defaultProperties.add(c);

        name = "OAuthClientId";
        propertyPropName = name.toLowerCase();
        // An empty fallback means the entry is reported with value "" rather than null when
        // neither the URL nor the caller supplies one.
        defaultValue = properties.getProperty(
                propertyPropName,
                ""
        ).toString();

        description = "Specifies the client ID (also known as the consumer key) assigned to your custom OAuth application. This ID is required to identify the application to the OAuth authorization server during authentication.";
        options = "";
        required = 0;
        c = null;
        if(props.containsKey(propertyPropName))
        {
            c = (ConnectionProperty)props.get(propertyPropName);
            c.description = description;
            c.name = name;
            c.required = required == 1;
            c.choices = options.split(",").length == 1 ? null : options.split(",");
        }
        else
        {
            c = new ConnectionProperty(name, defaultValue, required == 1, description, options.split(",").length == 1 ? null : options.split(","));
        }
        defaultProperties.add(c);

        name = "OAuthClientSecret";
        propertyPropName = name.toLowerCase();
        // A secret given in the URL or as the caller's "oauthclientsecret" is copied unchanged
        // into the returned value field; nothing in this method masks it.
        defaultValue = properties.getProperty(
                propertyPropName,
                ""
        ).toString();

        description = "Specifies the client secret assigned to your custom OAuth application. This confidential value is used to authenticate the application to the OAuth authorization server. (Custom OAuth applications only.).";
        options = "";
        required = 0;
        c = null;
        if(props.containsKey(propertyPropName))
        {
            c = (ConnectionProperty)props.get(propertyPropName);
            c.description = description;
            c.name = name;
            c.required = required == 1;
            c.choices = options.split(",").length == 1 ? null : options.split(",");
        }
        else
        {
            c = new ConnectionProperty(name, defaultValue, required == 1, description, options.split(",").length == 1 ? null : options.split(","));
        }
        defaultProperties.add(c);

        name = "OAuthAccessToken";
        propertyPropName = name.toLowerCase();
        defaultValue = properties.getProperty(
                propertyPropName,
                ""
        ).toString();

        description = "Specifies the OAuth access token used to authenticate requests to the data source. This token is issued by the authorization server after a successful OAuth exchange.";
        options = "";
        // This is the only block in the list with required set to 1, so OAuthAccessToken is the
        // only entry reported with DriverPropertyInfo.required true. connect does not read this
        // flag.
        required = 1;
        c = null;
        if(props.containsKey(propertyPropName))
        {
            c = (ConnectionProperty)props.get(propertyPropName);
            c.description = description;
            c.name = name;
            c.required = required == 1;
            c.choices = options.split(",").length == 1 ? null : options.split(",");
        }
        else
        {
            c = new ConnectionProperty(name, defaultValue, required == 1, description, options.split(",").length == 1 ? null : options.split(","));
        }
        defaultProperties.add(c);

        name = "DelegatedServiceAccounts";
        propertyPropName = name.toLowerCase();
        // The space-delimited list is reported as one string; options is empty, so no choices are
        // offered.
        defaultValue = properties.getProperty(
                propertyPropName,
                ""
        ).toString();

        description = "Specifies a space-delimited list of service account emails for delegated requests.";
        options = "";
        required = 0;
        c = null;
        if(props.containsKey(propertyPropName))
        {
            c = (ConnectionProperty)props.get(propertyPropName);
            c.description = description;
            c.name = name;
            c.required = required == 1;
            c.choices = options.split(",").length == 1 ? null : options.split(",");
        }
        else
        {
            c = new ConnectionProperty(name, defaultValue, required == 1, description, options.split(",").length == 1 ? null : options.split(","));
        }
        defaultProperties.add(c);

        name = "RequestingServiceAccount";
        propertyPropName = name.toLowerCase();
        defaultValue = properties.getProperty(
                propertyPropName,
                ""
        ).toString();

        description = "Specifies a service account email to make a delegated request.";
        options = "";
        required = 0;
        c = null;
        if(props.containsKey(propertyPropName))
        {
            c = (ConnectionProperty)props.get(propertyPropName);
            c.description = description;
            c.name = name;
            c.required = required == 1;
            c.choices = options.split(",").length == 1 ? null : options.split(",");
        }
        else
        {
            c = new ConnectionProperty(name, defaultValue, required == 1, description, options.split(",").length == 1 ? null : options.split(","));
        }
        defaultProperties.add(c);

        name = "OAuthSettingsLocation";
        propertyPropName = name.toLowerCase();
        // The default path keeps its backslashes and the %APPDATA% marker as literal text. Nothing
        // here expands it, so the caller receives it exactly as written.
        defaultValue = properties.getProperty(
                propertyPropName,
                "%APPDATA%\\ExampleSoft\\GoogleDrive Data Provider\\OAuthSettings.txt"
        ).toString();

        description = "Specifies the location of the settings file where OAuth values are saved.";
        options = "";
        required = 0;
        c = null;
        if(props.containsKey(propertyPropName))
        {
            c = (ConnectionProperty)props.get(propertyPropName);
            c.description = description;
            c.name = name;
            c.required = required == 1;
            c.choices = options.split(",").length == 1 ? null : options.split(",");
        }
        else
        {
            c = new ConnectionProperty(name, defaultValue, required == 1, description, options.split(",").length == 1 ? null : options.split(","));
        }
        defaultProperties.add(c);

        name = "CallbackURL";
        propertyPropName = name.toLowerCase();
        defaultValue = properties.getProperty(
                propertyPropName,
                ""
        ).toString();

        description = "Identifies the URL users return to after authenticating to Google Drive via OAuth (Custom OAuth applications only).";
        options = "";
        required = 0;
        c = null;
        if(props.containsKey(propertyPropName))
        {
            c = (ConnectionProperty)props.get(propertyPropName);
            c.description = description;
            c.name = name;
            c.required = required == 1;
            c.choices = options.split(",").length == 1 ? null : options.split(",");
        }
        else
        {
            c = new ConnectionProperty(name, defaultValue, required == 1, description, options.split(",").length == 1 ? null : options.split(","));
        }
        defaultProperties.add(c);

        name = "Scope";
        propertyPropName = name.toLowerCase();
        // The default holds three scope URLs separated by spaces in one string. options is empty,
        // so the value is not split into choices even though it lists several items.
        defaultValue = properties.getProperty(
                propertyPropName,
                "https://www.googleapis.com/auth/userinfo.email https://www.googleapis.com/auth/userinfo.profile https://www.googleapis.com/auth/drive"
        ).toString();

        description = "Specifies the scope of the authenticating user's access to the application, to ensure they get appropriate access to data.  If a custom OAuth application is needed, this is generally specified at the time the application is created.";
        options = "";
        required = 0;
        c = null;
        if(props.containsKey(propertyPropName))
        {
            c = (ConnectionProperty)props.get(propertyPropName);
            c.description = description;
            c.name = name;
            c.required = required == 1;
            c.choices = options.split(",").length == 1 ? null : options.split(",");
        }
        else
        {
            c = new ConnectionProperty(name, defaultValue, required == 1, description, options.split(",").length == 1 ? null : options.split(","));
        }
        defaultProperties.add(c);

        name = "OAuthVerifier";
        propertyPropName = name.toLowerCase();
        defaultValue = properties.getProperty(
                propertyPropName,
                ""
        ).toString();

        description = "Specifies a verifier code returned from the OAuthAuthorizationURL . Used when authenticating to OAuth on a headless server, where a browser can't be launched. Requires both OAuthSettingsLocation and OAuthVerifier to be set.";
        options = "";
        required = 0;
        c = null;
        if(props.containsKey(propertyPropName))
        {
            c = (ConnectionProperty)props.get(propertyPropName);
            c.description = description;
            c.name = name;
            c.required = required == 1;
            c.choices = options.split(",").length == 1 ? null : options.split(",");
        }
        else
        {
            c = new ConnectionProperty(name, defaultValue, required == 1, description, options.split(",").length == 1 ? null : options.split(","));
        }
        defaultProperties.add(c);

        name = "OAuthRefreshToken";
        propertyPropName = name.toLowerCase();
        defaultValue = properties.getProperty(
                propertyPropName,
                ""
        ).toString();

        description = "Specifies the OAuth refresh token used to request a new access token after the original has expired.";
        options = "";
        required = 0;
        c = null;
        if(props.containsKey(propertyPropName))
        {
            c = (ConnectionProperty)props.get(propertyPropName);
            c.description = description;
            c.name = name;
            c.required = required == 1;
            c.choices = options.split(",").length == 1 ? null : options.split(",");
        }
        else
        {
            c = new ConnectionProperty(name, defaultValue, required == 1, description, options.split(",").length == 1 ? null : options.split(","));
        }
        defaultProperties.add(c);

        name = "OAuthExpiresIn";
        propertyPropName = name.toLowerCase();
        // Like every default in this method, the lifetime is handled as text; no numeric parsing
        // or range check happens here.
        defaultValue = properties.getProperty(
                propertyPropName,
                ""
        ).toString();

        description = "Specifies the duration in seconds, of an OAuth Access Token's lifetime. The token can be reissued to keep access alive as long as the user keeps working.";
        options = "";
        required = 0;
        c = null;
        if(props.containsKey(propertyPropName))
        {
            c = (ConnectionProperty)props.get(propertyPropName);
            c.description = description;
            c.name = name;
            c.required = required == 1;
            c.choices = options.split(",").length == 1 ? null : options.split(",");
        }
        else
        {
            c = new ConnectionProperty(name, defaultValue, required == 1, description, options.split(",").length == 1 ? null : options.split(","));
        }
        defaultProperties.add(c);

        name = "OAuthTokenTimestamp";
        propertyPropName = name.toLowerCase();
        defaultValue = properties.getProperty(
                propertyPropName,
                ""
        ).toString();

        description = "Displays a Unix epoch timestamp in milliseconds that shows how long ago the current access token was created.";
        options = "";
        required = 0;
        c = null;
        if(props.containsKey(propertyPropName))
        {
            c = (ConnectionProperty)props.get(propertyPropName);
            c.description = description;
            c.name = name;
            c.required = required == 1;
            c.choices = options.split(",").length == 1 ? null : options.split(",");
        }
        else
        {
            c = new ConnectionProperty(name, defaultValue, required == 1, description, options.split(",").length == 1 ? null : options.split(","));
        }
        defaultProperties.add(c);

        name = "OAuthJWTCert";
        propertyPropName = name.toLowerCase();
        defaultValue = properties.getProperty(
                propertyPropName,
                ""
        ).toString();

        description = "Supplies the name of the client certificate's JWT Certificate store.";
        options = "";
        required = 0;
        c = null;
        if(props.containsKey(propertyPropName))
        {
            c = (ConnectionProperty)props.get(propertyPropName);
            c.description = description;
            c.name = name;
            c.required = required == 1;
            c.choices = options.split(",").length == 1 ? null : options.split(",");
        }
        else
        {
            c = new ConnectionProperty(name, defaultValue, required == 1, description, options.split(",").length == 1 ? null : options.split(","));
        }
        defaultProperties.add(c);

        name = "OAuthJWTCertType";
        propertyPropName = name.toLowerCase();
        defaultValue = properties.getProperty(
                propertyPropName,
                "USER"
        ).toString();

        description = "Identifies the type of key store containing the JWT Certificate.";
        // Splitting happens on commas only, so the twenty cert-type choices keep underscores such
        // as "PEMKEY_FILE"; choice values are not normalized here.
        options = "USER,MACHINE,PFXFILE,PFXBLOB,JKSFILE,JKSBLOB,PEMKEY_FILE,PEMKEY_BLOB,PUBLIC_KEY_FILE,PUBLIC_KEY_BLOB,SSHPUBLIC_KEY_FILE,SSHPUBLIC_KEY_BLOB,P7BFILE,PPKFILE,XMLFILE,XMLBLOB,BCFKSFILE,BCFKSBLOB,GOOGLEJSON,GOOGLEJSONBLOB";
        required = 0;
        c = null;
        if(props.containsKey(propertyPropName))
        {
            c = (ConnectionProperty)props.get(propertyPropName);
            c.description = description;
            c.name = name;
            c.required = required == 1;
            c.choices = options.split(",").length == 1 ? null : options.split(",");
        }
        else
        {
            c = new ConnectionProperty(name, defaultValue, required == 1, description, options.split(",").length == 1 ? null : options.split(","));
        }
        defaultProperties.add(c);

        name = "OAuthJWTCertPassword";
        propertyPropName = name.toLowerCase();
        defaultValue = properties.getProperty(
                propertyPropName,
                ""
        ).toString();

        description = "Provides the password for the OAuth JWT certificate used to access a password-protected certificate store. If the certificate store does not require a password, leave this property blank.";
        options = "";
        required = 0;
        c = null;
        if(props.containsKey(propertyPropName))
        {
            c = (ConnectionProperty)props.get(propertyPropName);
            c.description = description;
            c.name = name;
            c.required = required == 1;
            c.choices = options.split(",").length == 1 ? null : options.split(",");
        }
        else
        {
            c = new ConnectionProperty(name, defaultValue, required == 1, description, options.split(",").length == 1 ? null : options.split(","));
        }
        defaultProperties.add(c);

        name = "OAuthJWTCertSubject";
        propertyPropName = name.toLowerCase();
        // The fallback "*" is reported as the literal value whenever neither the URL nor the
        // caller gives a subject.
        defaultValue = properties.getProperty(
                propertyPropName,
                "*"
        ).toString();

        description = "Identifies the subject of the OAuth JWT certificate used to locate a matching certificate in the store. Supports partial matches and the wildcard '*' to select the first certificate.";
        options = "";
        required = 0;
        c = null;
        if(props.containsKey(propertyPropName))
        {
            c = (ConnectionProperty)props.get(propertyPropName);
            c.description = description;
            c.name = name;
            c.required = required == 1;
            c.choices = options.split(",").length == 1 ? null : options.split(",");
        }
        else
        {
            c = new ConnectionProperty(name, defaultValue, required == 1, description, options.split(",").length == 1 ? null : options.split(","));
        }
        defaultProperties.add(c);

        name = "OAuthJWTIssuer";
        propertyPropName = name.toLowerCase();
        defaultValue = properties.getProperty(
                propertyPropName,
                ""
        ).toString();

        description = "The issuer of the Java Web Token.";
        options = "";
        required = 0;
        c = null;
        if(props.containsKey(propertyPropName))
        {
            c = (ConnectionProperty)props.get(propertyPropName);
            c.description = description;
            c.name = name;
            c.required = required == 1;
            c.choices = options.split(",").length == 1 ? null : options.split(",");
        }
        else
        {
            c = new ConnectionProperty(name, defaultValue, required == 1, description, options.split(",").length == 1 ? null : options.split(","));
        }
        defaultProperties.add(c);

        name = "OAuthJWTSubject";
        propertyPropName = name.toLowerCase();
        defaultValue = properties.getProperty(
                propertyPropName,
                ""
        ).toString();

        description = "The user subject for which the application is requesting delegated access.";
        options = "";
        required = 0;
        c = null;
        if(props.containsKey(propertyPropName))
        {
            c = (ConnectionProperty)props.get(propertyPropName);
            c.description = description;
            c.name = name;
            c.required = required == 1;
            c.choices = options.split(",").length == 1 ? null : options.split(",");
        }
        else
        {
            c = new ConnectionProperty(name, defaultValue, required == 1, description, options.split(",").length == 1 ? null : options.split(","));
        }
        defaultProperties.add(c);

        name = "SSLServerCert";
        propertyPropName = name.toLowerCase();
        defaultValue = properties.getProperty(
                propertyPropName,
                ""
        ).toString();

        description = "Specifies the certificate to be accepted from the server when connecting using TLS/SSL.";
        options = "";
        required = 0;
        c = null;
        if(props.containsKey(propertyPropName))
        {
            c = (ConnectionProperty)props.get(propertyPropName);
            c.description = description;
            c.name = name;
            c.required = required == 1;
            c.choices = options.split(",").length == 1 ? null : options.split(",");
        }
        else
        {
            c = new ConnectionProperty(name, defaultValue, required == 1, description, options.split(",").length == 1 ? null : options.split(","));
        }
        defaultProperties.add(c);

        name = "FirewallAutoDetect";
        propertyPropName = name.toLowerCase();
        // Boolean-style properties use an empty options string, so "True" and "False" are not
        // offered as choices; the default is the text "False".
        defaultValue = properties.getProperty(
                propertyPropName,
                "False"
        ).toString();

        description = "TBD.";
        options = "";
        required = 0;
        c = null;
        if(props.containsKey(propertyPropName))
        {
            c = (ConnectionProperty)props.get(propertyPropName);
            c.description = description;
            c.name = name;
            c.required = required == 1;
            c.choices = options.split(",").length == 1 ? null : options.split(",");
        }
        else
        {
            c = new ConnectionProperty(name, defaultValue, required == 1, description, options.split(",").length == 1 ? null : options.split(","));
        }
        defaultProperties.add(c);

        name = "FirewallType";
        propertyPropName = name.toLowerCase();
        defaultValue = properties.getProperty(
                propertyPropName,
                "NONE"
        ).toString();

        description = "Specifies the protocol the provider uses to tunnel traffic through a proxy-based firewall.";
        // Four options give four choices; a URL value outside them is still reported as is,
        // because nothing here compares values with choices.
        options = "NONE,TUNNEL,SOCKS4,SOCKS5";
        required = 0;
        c = null;
        if(props.containsKey(propertyPropName))
        {
            c = (ConnectionProperty)props.get(propertyPropName);
            c.description = description;
            c.name = name;
            c.required = required == 1;
            c.choices = options.split(",").length == 1 ? null : options.split(",");
        }
        else
        {
            c = new ConnectionProperty(name, defaultValue, required == 1, description, options.split(",").length == 1 ? null : options.split(","));
        }
        defaultProperties.add(c);

        name = "FirewallServer";
        propertyPropName = name.toLowerCase();
        defaultValue = properties.getProperty(
                propertyPropName,
                ""
        ).toString();

        description = "Identifies the IP address, DNS name, or host name of a proxy used to traverse a firewall and relay user queries to network resources.";
        options = "";
        required = 0;
        c = null;
        if(props.containsKey(propertyPropName))
        {
            c = (ConnectionProperty)props.get(propertyPropName);
            c.description = description;
            c.name = name;
            c.required = required == 1;
            c.choices = options.split(",").length == 1 ? null : options.split(",");
        }
        else
        {
            c = new ConnectionProperty(name, defaultValue, required == 1, description, options.split(",").length == 1 ? null : options.split(","));
        }
        defaultProperties.add(c);

        name = "FirewallPort";
        propertyPropName = name.toLowerCase();
        // Port defaults are text too: "0" here and "80" for ProxyPort.
        defaultValue = properties.getProperty(
                propertyPropName,
                "0"
        ).toString();

        description = "Specifies the TCP port to be used for a proxy-based firewall.";
        options = "";
        required = 0;
        c = null;
        if(props.containsKey(propertyPropName))
        {
            c = (ConnectionProperty)props.get(propertyPropName);
            c.description = description;
            c.name = name;
            c.required = required == 1;
            c.choices = options.split(",").length == 1 ? null : options.split(",");
        }
        else
        {
            c = new ConnectionProperty(name, defaultValue, required == 1, description, options.split(",").length == 1 ? null : options.split(","));
        }
        defaultProperties.add(c);

        name = "FirewallUser";
        propertyPropName = name.toLowerCase();
        defaultValue = properties.getProperty(
                propertyPropName,
                ""
        ).toString();

        description = "Identifies the user ID of the account authenticating to a proxy-based firewall.";
        options = "";
        required = 0;
        c = null;
        if(props.containsKey(propertyPropName))
        {
            c = (ConnectionProperty)props.get(propertyPropName);
            c.description = description;
            c.name = name;
            c.required = required == 1;
            c.choices = options.split(",").length == 1 ? null : options.split(",");
        }
        else
        {
            c = new ConnectionProperty(name, defaultValue, required == 1, description, options.split(",").length == 1 ? null : options.split(","));
        }
        defaultProperties.add(c);

        name = "FirewallPassword";
        propertyPropName = name.toLowerCase();
        // A password in the URL or in the caller's "firewallpassword" appears unchanged in the
        // returned entry's value.
        defaultValue = properties.getProperty(
                propertyPropName,
                ""
        ).toString();

        description = "Specifies the password of the user account authenticating to a proxy-based firewall.";
        options = "";
        required = 0;
        c = null;
        if(props.containsKey(propertyPropName))
        {
            c = (ConnectionProperty)props.get(propertyPropName);
            c.description = description;
            c.name = name;
            c.required = required == 1;
            c.choices = options.split(",").length == 1 ? null : options.split(",");
        }
        else
        {
            c = new ConnectionProperty(name, defaultValue, required == 1, description, options.split(",").length == 1 ? null : options.split(","));
        }
        defaultProperties.add(c);

        name = "ProxyAutoDetect";
        propertyPropName = name.toLowerCase();
        defaultValue = properties.getProperty(
                propertyPropName,
                "False"
        ).toString();

        description = "Specifies whether the provider checks your system proxy settings for existing proxy server configurations, rather than using a manually specified proxy server.";
        options = "";
        required = 0;
        c = null;
        if(props.containsKey(propertyPropName))
        {
            c = (ConnectionProperty)props.get(propertyPropName);
            c.description = description;
            c.name = name;
            c.required = required == 1;
            c.choices = options.split(",").length == 1 ? null : options.split(",");
        }
        else
        {
            c = new ConnectionProperty(name, defaultValue, required == 1, description, options.split(",").length == 1 ? null : options.split(","));
        }
        defaultProperties.add(c);

        name = "ProxyServer";
        propertyPropName = name.toLowerCase();
        defaultValue = properties.getProperty(
                propertyPropName,
                ""
        ).toString();

        description = "Identifies the hostname or IP address of the proxy server through which you want to route HTTP traffic.";
        options = "";
        required = 0;
        c = null;
        if(props.containsKey(propertyPropName))
        {
            c = (ConnectionProperty)props.get(propertyPropName);
            c.description = description;
            c.name = name;
            c.required = required == 1;
            c.choices = options.split(",").length == 1 ? null : options.split(",");
        }
        else
        {
            c = new ConnectionProperty(name, defaultValue, required == 1, description, options.split(",").length == 1 ? null : options.split(","));
        }
        defaultProperties.add(c);

        name = "ProxyPort";
        propertyPropName = name.toLowerCase();
        // A URL with "Proxy Port=8080" is stored under "proxyport", so this block reuses that
        // entry and reports "8080" instead of the "80" fallback.
        defaultValue = properties.getProperty(
                propertyPropName,
                "80"
        ).toString();

        description = "Identifies the TCP port on your specified proxy server that has been reserved for routing HTTP traffic to and from the client.";
        options = "";
        required = 0;
        c = null;
        if(props.containsKey(propertyPropName))
        {
            c = (ConnectionProperty)props.get(propertyPropName);
            c.description = description;
            c.name = name;
            c.required = required == 1;
            c.choices = options.split(",").length == 1 ? null : options.split(",");
        }
        else
        {
            c = new ConnectionProperty(name, defaultValue, required == 1, description, options.split(",").length == 1 ? null : options.split(","));
        }
        defaultProperties.add(c);

        name = "ProxyAuthScheme";
        propertyPropName = name.toLowerCase();
        defaultValue = properties.getProperty(
                propertyPropName,
                "BASIC"
        ).toString();

        description = "Specifies the authentication method the provider uses when authenticating to the proxy server specified in the ProxyServer connection property.";
        // Five options give five choices, with the default "BASIC" among them.
        options = "BASIC,DIGEST,NONE,NEGOTIATE,NTLM";
        required = 0;
        c = null;
        if(props.containsKey(propertyPropName))
        {
            c = (ConnectionProperty)props.get(propertyPropName);
            c.description = description;
            c.name = name;
            c.required = required == 1;
            c.choices = options.split(",").length == 1 ? null : options.split(",");
        }
        else
        {
            c = new ConnectionProperty(name, defaultValue, required == 1, description, options.split(",").length == 1 ? null : options.split(","));
        }
        defaultProperties.add(c);

        name = "ProxyUser";
        propertyPropName = name.toLowerCase();
        defaultValue = properties.getProperty(
                propertyPropName,
                ""
        ).toString();

        description = "Provides the username of a user account registered with the proxy server specified in the ProxyServer connection property.";
        options = "";
        required = 0;
        c = null;
        if(props.containsKey(propertyPropName))
        {
            c = (ConnectionProperty)props.get(propertyPropName);
            c.description = description;
            c.name = name;
            c.required = required == 1;
            c.choices = options.split(",").length == 1 ? null : options.split(",");
        }
        else
        {
            c = new ConnectionProperty(name, defaultValue, required == 1, description, options.split(",").length == 1 ? null : options.split(","));
        }
        defaultProperties.add(c);

        name = "ProxyPassword";
        propertyPropName = name.toLowerCase();
        defaultValue = properties.getProperty(
                propertyPropName,
                ""
        ).toString();

        description = "Specifies the password of the user specified in the ProxyUser connection property.";
        options = "";
        required = 0;
        c = null;
        if(props.containsKey(propertyPropName))
        {
            c = (ConnectionProperty)props.get(propertyPropName);
            c.description = description;
            c.name = name;
            c.required = required == 1;
            c.choices = options.split(",").length == 1 ? null : options.split(",");
        }
        else
        {
            c = new ConnectionProperty(name, defaultValue, required == 1, description, options.split(",").length == 1 ? null : options.split(","));
        }
        defaultProperties.add(c);

        name = "ProxySSLType";
        propertyPropName = name.toLowerCase();
        defaultValue = properties.getProperty(
                propertyPropName,
                "AUTO"
        ).toString();

        description = "Specifies the SSL type to use when connecting to the proxy server specified in the ProxyServer connection property.";
        // Four comma-separated options give four choices; the default "AUTO" is the first.
        options = "AUTO,ALWAYS,NEVER,TUNNEL";
        required = 0;
        c = null;
        if(props.containsKey(propertyPropName))
        {
            c = (ConnectionProperty)props.get(propertyPropName);
            c.description = description;
            c.name = name;
            c.required = required == 1;
            c.choices = options.split(",").length == 1 ? null : options.split(",");
        }
        else
        {
            c = new ConnectionProperty(name, defaultValue, required == 1, description, options.split(",").length == 1 ? null : options.split(","));
        }
        defaultProperties.add(c);

        name = "ProxyExceptions";
        propertyPropName = name.toLowerCase();
        defaultValue = properties.getProperty(
                propertyPropName,
                ""
        ).toString();

        description = "Specifies a semicolon-separated list of destination hostnames or IPs that are exempt from connecting through the proxy server set in the ProxyServer connection property.";
        options = "";
        required = 0;
        c = null;
        if(props.containsKey(propertyPropName))
        {
            c = (ConnectionProperty)props.get(propertyPropName);
            c.description = description;
            c.name = name;
            c.required = required == 1;
            c.choices = options.split(",").length == 1 ? null : options.split(",");
        }
        else
        {
            c = new ConnectionProperty(name, defaultValue, required == 1, description, options.split(",").length == 1 ? null : options.split(","));
        }
        defaultProperties.add(c);

        name = "Logfile";
        propertyPropName = name.toLowerCase();
        defaultValue = properties.getProperty(
                propertyPropName,
                ""
        ).toString();

        description = "Specifies the file path to the log file where the provider records its activities, such as authentication, query execution, and connection details.";
        options = "";
        required = 0;
        c = null;
        if(props.containsKey(propertyPropName))
        {
            c = (ConnectionProperty)props.get(propertyPropName);
            c.description = description;
            c.name = name;
            c.required = required == 1;
            c.choices = options.split(",").length == 1 ? null : options.split(",");
        }
        else
        {
            c = new ConnectionProperty(name, defaultValue, required == 1, description, options.split(",").length == 1 ? null : options.split(","));
        }
        defaultProperties.add(c);

        name = "Verbosity";
        propertyPropName = name.toLowerCase();
        // The fallback "1" is text; the range named in the description is not enforced by this
        // method.
        defaultValue = properties.getProperty(
                propertyPropName,
                "1"
        ).toString();

        description = "Specifies the verbosity level of the log file, which controls the amount of detail logged. Supported values range from 1 to 5.";
        options = "";
        required = 0;
        c = null;
        if(props.containsKey(propertyPropName))
        {
            c = (ConnectionProperty)props.get(propertyPropName);
            c.description = description;
            c.name = name;
            c.required = required == 1;
            c.choices = options.split(",").length == 1 ? null : options.split(",");
        }
        else
        {
            c = new ConnectionProperty(name, defaultValue, required == 1, description, options.split(",").length == 1 ? null : options.split(","));
        }
        defaultProperties.add(c);

        name = "LogModules";
        propertyPropName = name.toLowerCase();
        defaultValue = properties.getProperty(
                propertyPropName,
                ""
        ).toString();

        description = "Specifies the core modules to include in the log file. Use a semicolon-separated list of module names. By default, all modules are logged.";
        options = "";
        required = 0;
        c = null;
        if(props.containsKey(propertyPropName))
        {
            c = (ConnectionProperty)props.get(propertyPropName);
            c.description = description;
            c.name = name;
            c.required = required == 1;
            c.choices = options.split(",").length == 1 ? null : options.split(",");
        }
        else
        {
            c = new ConnectionProperty(name, defaultValue, required == 1, description, options.split(",").length == 1 ? null : options.split(","));
        }
        defaultProperties.add(c);

        name = "MaxLogFileSize";
        propertyPropName = name.toLowerCase();
        // "100MB" is reported as given; no unit is parsed or converted here.
        defaultValue = properties.getProperty(
                propertyPropName,
                "100MB"
        ).toString();

        description = "Specifies the maximum size of a single log file in bytes. For example, '10 MB'. When the file reaches the limit, the provider creates a new log file with the date and time appended to the name.";
        options = "";
        required = 0;
        c = null;
        if(props.containsKey(propertyPropName))
        {
            c = (ConnectionProperty)props.get(propertyPropName);
            c.description = description;
            c.name = name;
            c.required = required == 1;
            c.choices = options.split(",").length == 1 ? null : options.split(",");
        }
        else
        {
            c = new ConnectionProperty(name, defaultValue, required == 1, description, options.split(",").length == 1 ? null : options.split(","));
        }
        defaultProperties.add(c);

        name = "MaxLogFileCount";
        propertyPropName = name.toLowerCase();
        // "-1" is reported as plain text, the same fallback used for MaxRows and PageSize.
        defaultValue = properties.getProperty(
                propertyPropName,
                "-1"
        ).toString();

        description = "Specifies the maximum number of log files the provider retains. When the limit is reached, the oldest log file is deleted to make space for a new one.";
        options = "";
        required = 0;
        c = null;
        if(props.containsKey(propertyPropName))
        {
            c = (ConnectionProperty)props.get(propertyPropName);
            c.description = description;
            c.name = name;
            c.required = required == 1;
            c.choices = options.split(",").length == 1 ? null : options.split(",");
        }
        else
        {
            c = new ConnectionProperty(name, defaultValue, required == 1, description, options.split(",").length == 1 ? null : options.split(","));
        }
        defaultProperties.add(c);

        name = "Location";
        propertyPropName = name.toLowerCase();
        // Like the other path defaults, this keeps %APPDATA% and backslashes unexpanded.
        defaultValue = properties.getProperty(
                propertyPropName,
                "%APPDATA%\\ExampleSoft\\GoogleDrive Data Provider\\Schema"
        ).toString();

        description = "Specifies the location of a directory containing schema files that define tables, views, and stored procedures. Depending on your service's requirements, this may be expressed as either an absolute path or a relative path.";
        options = "";
        required = 0;
        c = null;
        if(props.containsKey(propertyPropName))
        {
            c = (ConnectionProperty)props.get(propertyPropName);
            c.description = description;
            c.name = name;
            c.required = required == 1;
            c.choices = options.split(",").length == 1 ? null : options.split(",");
        }
        else
        {
            c = new ConnectionProperty(name, defaultValue, required == 1, description, options.split(",").length == 1 ? null : options.split(","));
        }
        defaultProperties.add(c);

        name = "BrowsableSchemas";
        propertyPropName = name.toLowerCase();
        defaultValue = properties.getProperty(
                propertyPropName,
                ""
        ).toString();

        description = "Optional setting that restricts the schemas reported to a subset of all available schemas. For example, BrowsableSchemas=SchemaA,SchemaB,SchemaC .";
        options = "";
        required = 0;
        c = null;
        if(props.containsKey(propertyPropName))
        {
            c = (ConnectionProperty)props.get(propertyPropName);
            c.description = description;
            c.name = name;
            c.required = required == 1;
            c.choices = options.split(",").length == 1 ? null : options.split(",");
        }
        else
        {
            c = new ConnectionProperty(name, defaultValue, required == 1, description, options.split(",").length == 1 ? null : options.split(","));
        }
        defaultProperties.add(c);

        name = "Tables";
        propertyPropName = name.toLowerCase();
        defaultValue = properties.getProperty(
                propertyPropName,
                ""
        ).toString();

        description = "Optional setting that restricts the tables reported to a subset of all available tables. For example, Tables=TableA,TableB,TableC .";
        options = "";
        required = 0;
        c = null;
        if(props.containsKey(propertyPropName))
        {
            c = (ConnectionProperty)props.get(propertyPropName);
            c.description = description;
            c.name = name;
            c.required = required == 1;
            c.choices = options.split(",").length == 1 ? null : options.split(",");
        }
        else
        {
            c = new ConnectionProperty(name, defaultValue, required == 1, description, options.split(",").length == 1 ? null : options.split(","));
        }
        defaultProperties.add(c);

        name = "Views";
        propertyPropName = name.toLowerCase();
        defaultValue = properties.getProperty(
                propertyPropName,
                ""
        ).toString();

        description = "Optional setting that restricts the views reported to a subset of the available tables. For example, Views=ViewA,ViewB,ViewC .";
        options = "";
        required = 0;
        c = null;
        if(props.containsKey(propertyPropName))
        {
            c = (ConnectionProperty)props.get(propertyPropName);
            c.description = description;
            c.name = name;
            c.required = required == 1;
            c.choices = options.split(",").length == 1 ? null : options.split(",");
        }
        else
        {
            c = new ConnectionProperty(name, defaultValue, required == 1, description, options.split(",").length == 1 ? null : options.split(","));
        }
        defaultProperties.add(c);

        name = "AutoCache";
        propertyPropName = name.toLowerCase();
        // AutoCache falls back to "False" while Readonly and SupportsAllDrives use "false".
        // Defaults are reported with the case written in each block.
        defaultValue = properties.getProperty(
                propertyPropName,
                "False"
        ).toString();

        description = "Specifies whether the content of tables targeted by SELECT queries is automatically cached to the specified cache database.";
        options = "";
        required = 0;
        c = null;
        if(props.containsKey(propertyPropName))
        {
            c = (ConnectionProperty)props.get(propertyPropName);
            c.description = description;
            c.name = name;
            c.required = required == 1;
            c.choices = options.split(",").length == 1 ? null : options.split(",");
        }
        else
        {
            c = new ConnectionProperty(name, defaultValue, required == 1, description, options.split(",").length == 1 ? null : options.split(","));
        }
        defaultProperties.add(c);

        name = "CacheDriver";
        propertyPropName = name.toLowerCase();
        defaultValue = properties.getProperty(
                propertyPropName,
                ""
        ).toString();

        description = "The driver class of a JDBC driver. The specified driver is used to connect to the target database for all caching operations.";
        options = "";
        required = 0;
        c = null;
        if(props.containsKey(propertyPropName))
        {
            c = (ConnectionProperty)props.get(propertyPropName);
            c.description = description;
            c.name = name;
            c.required = required == 1;
            c.choices = options.split(",").length == 1 ? null : options.split(",");
        }
        else
        {
            c = new ConnectionProperty(name, defaultValue, required == 1, description, options.split(",").length == 1 ? null : options.split(","));
        }
        defaultProperties.add(c);

        name = "CacheConnection";
        propertyPropName = name.toLowerCase();
        // The cache connection string is reported as one value, even if it contains its own
        // separators, because options is empty.
        defaultValue = properties.getProperty(
                propertyPropName,
                ""
        ).toString();

        description = "Specifies the connection string for the specified cache database.";
        options = "";
        required = 0;
        c = null;
        if(props.containsKey(propertyPropName))
        {
            c = (ConnectionProperty)props.get(propertyPropName);
            c.description = description;
            c.name = name;
            c.required = required == 1;
            c.choices = options.split(",").length == 1 ? null : options.split(",");
        }
        else
        {
            c = new ConnectionProperty(name, defaultValue, required == 1, description, options.split(",").length == 1 ? null : options.split(","));
        }
        defaultProperties.add(c);

        name = "CacheLocation";
        propertyPropName = name.toLowerCase();
        defaultValue = properties.getProperty(
                propertyPropName,
                "%APPDATA%\\ExampleSoft\\GoogleDrive Data Provider"
        ).toString();

        description = "Specifies the path to the cache when caching to a file.";
        options = "";
        required = 0;
        c = null;
        if(props.containsKey(propertyPropName))
        {
            c = (ConnectionProperty)props.get(propertyPropName);
            c.description = description;
            c.name = name;
            c.required = required == 1;
            c.choices = options.split(",").length == 1 ? null : options.split(",");
        }
        else
        {
            c = new ConnectionProperty(name, defaultValue, required == 1, description, options.split(",").length == 1 ? null : options.split(","));
        }
        defaultProperties.add(c);

        name = "CacheTolerance";
        propertyPropName = name.toLowerCase();
        defaultValue = properties.getProperty(
                propertyPropName,
                "600"
        ).toString();

        description = "Notes the tolerance, in seconds, for stale data in the specified cache database. Requires AutoCache to be set to True.";
        options = "";
        required = 0;
        c = null;
        if(props.containsKey(propertyPropName))
        {
            c = (ConnectionProperty)props.get(propertyPropName);
            c.description = description;
            c.name = name;
            c.required = required == 1;
            c.choices = options.split(",").length == 1 ? null : options.split(",");
        }
        else
        {
            c = new ConnectionProperty(name, defaultValue, required == 1, description, options.split(",").length == 1 ? null : options.split(","));
        }
        defaultProperties.add(c);

        name = "Offline";
        propertyPropName = name.toLowerCase();
        defaultValue = properties.getProperty(
                propertyPropName,
                "False"
        ).toString();

        description = "Gets the data from the specified cache database instead of live Google Drive data.";
        options = "";
        required = 0;
        c = null;
        if(props.containsKey(propertyPropName))
        {
            c = (ConnectionProperty)props.get(propertyPropName);
            c.description = description;
            c.name = name;
            c.required = required == 1;
            c.choices = options.split(",").length == 1 ? null : options.split(",");
        }
        else
        {
            c = new ConnectionProperty(name, defaultValue, required == 1, description, options.split(",").length == 1 ? null : options.split(","));
        }
        defaultProperties.add(c);

        name = "CacheMetadata";
        propertyPropName = name.toLowerCase();
        defaultValue = properties.getProperty(
                propertyPropName,
                "False"
        ).toString();

        description = "Determines whether the provider caches table metadata to a file-based cache database.";
        options = "";
        required = 0;
        c = null;
        if(props.containsKey(propertyPropName))
        {
            c = (ConnectionProperty)props.get(propertyPropName);
            c.description = description;
            c.name = name;
            c.required = required == 1;
            c.choices = options.split(",").length == 1 ? null : options.split(",");
        }
        else
        {
            c = new ConnectionProperty(name, defaultValue, required == 1, description, options.split(",").length == 1 ? null : options.split(","));
        }
        defaultProperties.add(c);

        name = "AWSWorkloadIdentityConfig";
        propertyPropName = name.toLowerCase();
        defaultValue = properties.getProperty(
                propertyPropName,
                ""
        ).toString();

        description = "Configuration properties to provide when using Workload Identity Federation via AWS.";
        options = "";
        required = 0;
        c = null;
        if(props.containsKey(propertyPropName))
        {
            c = (ConnectionProperty)props.get(propertyPropName);
            c.description = description;
            c.name = name;
            c.required = required == 1;
            c.choices = options.split(",").length == 1 ? null : options.split(",");
        }
        else
        {
            c = new ConnectionProperty(name, defaultValue, required == 1, description, options.split(",").length == 1 ? null : options.split(","));
        }
        defaultProperties.add(c);

        name = "AzureWorkloadIdentityConfig";
        propertyPropName = name.toLowerCase();
        defaultValue = properties.getProperty(
                propertyPropName,
                ""
        ).toString();

        description = "Configuration properties to provide when using Workload Identity Federation via Azure.";
        options = "";
        required = 0;
        c = null;
        if(props.containsKey(propertyPropName))
        {
            c = (ConnectionProperty)props.get(propertyPropName);
            c.description = description;
            c.name = name;
            c.required = required == 1;
            c.choices = options.split(",").length == 1 ? null : options.split(",");
        }
        else
        {
            c = new ConnectionProperty(name, defaultValue, required == 1, description, options.split(",").length == 1 ? null : options.split(","));
        }
        defaultProperties.add(c);

        name = "ConnectionLifeTime";
        propertyPropName = name.toLowerCase();
        defaultValue = properties.getProperty(
                propertyPropName,
                "0"
        ).toString();

        // "0" is reported as text; nothing here interprets it.
        description = "Specifies the maximum lifetime of a connection in seconds. When the specified time elapses, the provider closes the connection.";
        options = "";
        required = 0;
        c = null;
        if(props.containsKey(propertyPropName))
        {
            c = (ConnectionProperty)props.get(propertyPropName);
            c.description = description;
            c.name = name;
            c.required = required == 1;
            c.choices = options.split(",").length == 1 ? null : options.split(",");
        }
        else
        {
            c = new ConnectionProperty(name, defaultValue, required == 1, description, options.split(",").length == 1 ? null : options.split(","));
        }
        defaultProperties.add(c);

        name = "ConnectOnOpen";
        propertyPropName = name.toLowerCase();
        defaultValue = properties.getProperty(
                propertyPropName,
                "False"
        ).toString();

        description = "Specifies whether the provider establishes a connection to Google Drive immediately upon opening the connection. Set ConnectOnOpen to True if immediate connectivity verification is necessary.";
        options = "";
        required = 0;
        c = null;
        if(props.containsKey(propertyPropName))
        {
            c = (ConnectionProperty)props.get(propertyPropName);
            c.description = description;
            c.name = name;
            c.required = required == 1;
            c.choices = options.split(",").length == 1 ? null : options.split(",");
        }
        else
        {
            c = new ConnectionProperty(name, defaultValue, required == 1, description, options.split(",").length == 1 ? null : options.split(","));
        }
        defaultProperties.add(c);

        name = "MaxRows";
        propertyPropName = name.toLowerCase();
        defaultValue = properties.getProperty(
                propertyPropName,
                "-1"
        ).toString();

        description = "Specifies the maximum number of rows returned for queries that do not include either aggregation or GROUP BY.";
        options = "";
        required = 0;
        c = null;
        if(props.containsKey(propertyPropName))
        {
            c = (ConnectionProperty)props.get(propertyPropName);
            c.description = description;
            c.name = name;
            c.required = required == 1;
            c.choices = options.split(",").length == 1 ? null : options.split(",");
        }
        else
        {
            c = new ConnectionProperty(name, defaultValue, required == 1, description, options.split(",").length == 1 ? null : options.split(","));
        }
        defaultProperties.add(c);

        name = "Other";
        propertyPropName = name.toLowerCase();
        // Free-form text with no choices; whatever the URL or the caller puts here is reported
        // unchanged.
        defaultValue = properties.getProperty(
                propertyPropName,
                ""
        ).toString();

        description = "Specifies advanced connection properties for specialized scenarios. Use this property only under the guidance of our Support team to address specific issues.";
        options = "";
        required = 0;
        c = null;
        if(props.containsKey(propertyPropName))
        {
            c = (ConnectionProperty)props.get(propertyPropName);
            c.description = description;
            c.name = name;
            c.required = required == 1;
            c.choices = options.split(",").length == 1 ? null : options.split(",");
        }
        else
        {
            c = new ConnectionProperty(name, defaultValue, required == 1, description, options.split(",").length == 1 ? null : options.split(","));
        }
        defaultProperties.add(c);

        name = "PageSize";
        propertyPropName = name.toLowerCase();
        defaultValue = properties.getProperty(
                propertyPropName,
                "-1"
        ).toString();

        description = "The maximum number of records per page the provider returns when requesting data from Google Drive.";
        options = "";
        required = 0;
        c = null;
        if(props.containsKey(propertyPropName))
        {
            c = (ConnectionProperty)props.get(propertyPropName);
            c.description = description;
            c.name = name;
            c.required = required == 1;
            c.choices = options.split(",").length == 1 ? null : options.split(",");
        }
        else
        {
            c = new ConnectionProperty(name, defaultValue, required == 1, description, options.split(",").length == 1 ? null : options.split(","));
        }
        defaultProperties.add(c);

        name = "PoolIdleTimeout";
        propertyPropName = name.toLowerCase();
        defaultValue = properties.getProperty(
                propertyPropName,
                "60"
        ).toString();

        description = "Specifies the maximum idle time, in seconds, that a connection can remain in the pool before being closed.  Requires UseConnectionPooling=True.";
        options = "";
        required = 0;
        c = null;
        if(props.containsKey(propertyPropName))
        {
            c = (ConnectionProperty)props.get(propertyPropName);
            c.description = description;
            c.name = name;
            c.required = required == 1;
            c.choices = options.split(",").length == 1 ? null : options.split(",");
        }
        else
        {
            c = new ConnectionProperty(name, defaultValue, required == 1, description, options.split(",").length == 1 ? null : options.split(","));
        }
        defaultProperties.add(c);

        name = "PoolMaxSize";
        propertyPropName = name.toLowerCase();
        defaultValue = properties.getProperty(
                propertyPropName,
                "100"
        ).toString();

        description = "Specifies the maximum number of connections allowed in the connection pool.";
        options = "";
        required = 0;
        c = null;
        if(props.containsKey(propertyPropName))
        {
            c = (ConnectionProperty)props.get(propertyPropName);
            c.description = description;
            c.name = name;
            c.required = required == 1;
            c.choices = options.split(",").length == 1 ? null : options.split(",");
        }
        else
        {
            c = new ConnectionProperty(name, defaultValue, required == 1, description, options.split(",").length == 1 ? null : options.split(","));
        }
        defaultProperties.add(c);

        name = "PoolMinSize";
        propertyPropName = name.toLowerCase();
        defaultValue = properties.getProperty(
                propertyPropName,
                "1"
        ).toString();

        description = "Specifies the minimum number of connections to be maintained in the connection pool at all times.";
        options = "";
        required = 0;
        c = null;
        if(props.containsKey(propertyPropName))
        {
            c = (ConnectionProperty)props.get(propertyPropName);
            c.description = description;
            c.name = name;
            c.required = required == 1;
            c.choices = options.split(",").length == 1 ? null : options.split(",");
        }
        else
        {
            c = new ConnectionProperty(name, defaultValue, required == 1, description, options.split(",").length == 1 ? null : options.split(","));
        }
        defaultProperties.add(c);

        name = "PoolWaitTime";
        propertyPropName = name.toLowerCase();
        defaultValue = properties.getProperty(
                propertyPropName,
                "60"
        ).toString();

        description = "Specifies the maximum number of seconds a connection request waits for an available connection in the pool. If the wait exceeds this time, an error is returned.";
        options = "";
        required = 0;
        c = null;
        if(props.containsKey(propertyPropName))
        {
            c = (ConnectionProperty)props.get(propertyPropName);
            c.description = description;
            c.name = name;
            c.required = required == 1;
            c.choices = options.split(",").length == 1 ? null : options.split(",");
        }
        else
        {
            c = new ConnectionProperty(name, defaultValue, required == 1, description, options.split(",").length == 1 ? null : options.split(","));
        }
        defaultProperties.add(c);

        name = "PseudoColumns";
        propertyPropName = name.toLowerCase();
        defaultValue = properties.getProperty(
                propertyPropName,
                ""
        ).toString();

        description = "Specifies the pseudocolumns to expose as table columns, expressed as a string in the format 'TableName=ColumnName;TableName=ColumnName'.";
        options = "";
        required = 0;
        c = null;
        if(props.containsKey(propertyPropName))
        {
            c = (ConnectionProperty)props.get(propertyPropName);
            c.description = description;
            c.name = name;
            c.required = required == 1;
            c.choices = options.split(",").length == 1 ? null : options.split(",");
        }
        else
        {
            c = new ConnectionProperty(name, defaultValue, required == 1, description, options.split(",").length == 1 ? null : options.split(","));
        }
        defaultProperties.add(c);

        name = "Readonly";
        propertyPropName = name.toLowerCase();
        // The lowercase fallback "false" is shown when Readonly is set neither in the URL nor in
        // the caller's properties.
        defaultValue = properties.getProperty(
                propertyPropName,
                "false"
        ).toString();

        description = "Toggles read-only access to Google Drive from the provider.";
        options = "";
        required = 0;
        c = null;
        if(props.containsKey(propertyPropName))
        {
            c = (ConnectionProperty)props.get(propertyPropName);
            c.description = description;
            c.name = name;
            c.required = required == 1;
            c.choices = options.split(",").length == 1 ? null : options.split(",");
        }
        else
        {
            c = new ConnectionProperty(name, defaultValue, required == 1, description, options.split(",").length == 1 ? null : options.split(","));
        }
        defaultProperties.add(c);

        name = "RTK";
        propertyPropName = name.toLowerCase();
        // Only the URL or the caller's "rtk" property feeds this value. The static runtimeKey
        // field is not consulted here; only connect applies it.
        defaultValue = properties.getProperty(
                propertyPropName,
                ""
        ).toString();

        description = "Specifies the runtime key for licensing the provider. If unset or invalid, the provider defaults to the standard licensing method. This property is only required in environments where the standard licensing method is unsupported or requires a runtime key.";
        options = "";
        required = 0;
        c = null;
        if(props.containsKey(propertyPropName))
        {
            c = (ConnectionProperty)props.get(propertyPropName);
            c.description = description;
            c.name = name;
            c.required = required == 1;
            c.choices = options.split(",").length == 1 ? null : options.split(",");
        }
        else
        {
            c = new ConnectionProperty(name, defaultValue, required == 1, description, options.split(",").length == 1 ? null : options.split(","));
        }
        defaultProperties.add(c);

        name = "SupportsAllDrives";
        propertyPropName = name.toLowerCase();
        defaultValue = properties.getProperty(
                propertyPropName,
                "false"
        ).toString();

        description = "Determines whether the request supports All Drives.";
        options = "";
        required = 0;
        c = null;
        if(props.containsKey(propertyPropName))
        {
            c = (ConnectionProperty)props.get(propertyPropName);
            c.description = description;
            c.name = name;
            c.required = required == 1;
            c.choices = options.split(",").length == 1 ? null : options.split(",");
        }
        else
        {
            c = new ConnectionProperty(name, defaultValue, required == 1, description, options.split(",").length == 1 ? null : options.split(","));
        }
        defaultProperties.add(c);

        name = "Timeout";
        propertyPropName = name.toLowerCase();
        // "60" is shared as the fallback by Timeout, PoolIdleTimeout and PoolWaitTime, all
        // reported as text.
        defaultValue = properties.getProperty(
                propertyPropName,
                "60"
        ).toString();

        description = "Specifies the maximum time, in seconds, that the provider waits for a server response before throwing a timeout error.";
        options = "";
        required = 0;
        c = null;
        if(props.containsKey(propertyPropName))
        {
            c = (ConnectionProperty)props.get(propertyPropName);
            c.description = description;
            c.name = name;
            c.required = required == 1;
            c.choices = options.split(",").length == 1 ? null : options.split(",");
        }
        else
        {
            c = new ConnectionProperty(name, defaultValue, required == 1, description, options.split(",").length == 1 ? null : options.split(","));
        }
        defaultProperties.add(c);

        name = "UseConnectionPooling";
        propertyPropName = name.toLowerCase();
        defaultValue = properties.getProperty(
                propertyPropName,
                "False"
        ).toString();

        description = "Enables the connection pooling feature, which allows the provider to reuse existing connections instead of creating new ones for each request.";
        options = "";
        required = 0;
        c = null;
        if(props.containsKey(propertyPropName))
        {
            c = (ConnectionProperty)props.get(propertyPropName);
            c.description = description;
            c.name = name;
            c.required = required == 1;
            c.choices = options.split(",").length == 1 ? null : options.split(",");
        }
        else
        {
            c = new ConnectionProperty(name, defaultValue, required == 1, description, options.split(",").length == 1 ? null : options.split(","));
        }
        defaultProperties.add(c);

        name = "UserDefinedViews";
        propertyPropName = name.toLowerCase();
        defaultValue = properties.getProperty(
                propertyPropName,
                ""
        ).toString();

        description = "Specifies a filepath to a JSON configuration file that defines custom views. The provider automatically detects and uses the views specified in this file.";
        options = "";
        required = 0;
        c = null;
        if(props.containsKey(propertyPropName))
        {
            c = (ConnectionProperty)props.get(propertyPropName);
            c.description = description;
            c.name = name;
            c.required = required == 1;
            c.choices = options.split(",").length == 1 ? null : options.split(",");
        }
        else
        {
            c = new ConnectionProperty(name, defaultValue, required == 1, description, options.split(",").length == 1 ? null : options.split(","));
        }
        defaultProperties.add(c);

        name = "WorkloadPoolId";
        propertyPropName = name.toLowerCase();
        defaultValue = properties.getProperty(
                propertyPropName,
                ""
        ).toString();

        description = "The ID of your Workload Identity Federation pool.";
        options = "";
        required = 0;
        c = null;
        if(props.containsKey(propertyPropName))
        {
            c = (ConnectionProperty)props.get(propertyPropName);
            c.description = description;
            c.name = name;
            c.required = required == 1;
            c.choices = options.split(",").length == 1 ? null : options.split(",");
        }
        else
        {
            c = new ConnectionProperty(name, defaultValue, required == 1, description, options.split(",").length == 1 ? null : options.split(","));
        }
        defaultProperties.add(c);

        name = "WorkloadProjectId";
        propertyPropName = name.toLowerCase();
        defaultValue = properties.getProperty(
                propertyPropName,
                ""
        ).toString();

        description = "The ID of the Google Cloud project that hosts your Workload Identity Federation pool.";
        options = "";
        required = 0;
        c = null;
        if(props.containsKey(propertyPropName))
        {
            c = (ConnectionProperty)props.get(propertyPropName);
            c.description = description;
            c.name = name;
            c.required = required == 1;
            c.choices = options.split(",").length == 1 ? null : options.split(",");
        }
        else
        {
            c = new ConnectionProperty(name, defaultValue, required == 1, description, options.split(",").length == 1 ? null : options.split(","));
        }
        defaultProperties.add(c);

        name = "WorkloadProviderId";
        propertyPropName = name.toLowerCase();
        // Last block; the order of the blocks is the order of the returned array.
        defaultValue = properties.getProperty(
                propertyPropName,
                ""
        ).toString();

        description = "The ID of your Workload Identity Federation pool provider.";
        options = "";
        required = 0;
        c = null;
        if(props.containsKey(propertyPropName))
        {
            c = (ConnectionProperty)props.get(propertyPropName);
            c.description = description;
            c.name = name;
            c.required = required == 1;
            c.choices = options.split(",").length == 1 ? null : options.split(",");
        }
        else
        {
            c = new ConnectionProperty(name, defaultValue, required == 1, description, options.split(",").length == 1 ? null : options.split(","));
        }
        defaultProperties.add(c);

        List propInfos = new ArrayList();
        // Entries are converted in list order. A name equal to "user" or "password", ignoring
        // case, gets a trailing space, so "User" would be reported as "User ".
        for (int i = 0; i < defaultProperties.size(); i++) {
            c = defaultProperties.get(i);
            String pn = c.name;
            if(pn.equalsIgnoreCase("user"))
            {
                pn = pn + " ";
            }
            else if(pn.equalsIgnoreCase("password"))
            {
                pn = pn + " ";
            }
            DriverPropertyInfo dpi = createPropertyInfo(pn, c.value, c.required, c.description, c.choices);
            propInfos.add(dpi);
        }
        // The raw List is converted with a typed array argument, so the result really is a
        // DriverPropertyInfo[] and the cast succeeds.
        return (DriverPropertyInfo[])propInfos.toArray(new DriverPropertyInfo[0]);
    }

    /**
     * Builds one DriverPropertyInfo per definition row: column 0 is the name, 3 the value, 5 the
     * description, 6 the required flag ("true" ignoring case) and 4 the options. The loop calls
     * next() on pd until it returns false, advancing that object's cursor to the end.
     */
    private DriverPropertyInfo[] buildPropertyInfo(PropertyDefinitions pd)
    {
        List propInfos = new ArrayList();

        while (pd.next()) {

            String options = pd.get(4);
            // Choices are created only when options contains a comma, the same outcome as
            // getPropertyInfo's rule: "A,B" gives two choices, while "A" or "" gives null. Columns
            // 4 and 6 must not be null, since indexOf and equalsIgnoreCase are called on them.
            DriverPropertyInfo dpi = createPropertyInfo(pd.get(0), pd.get(3), pd.get(6).equalsIgnoreCase("true"), pd.get(5), options.indexOf(",") > -1 ? options.split(",") : null);
            propInfos.add(dpi);
        }

        return (DriverPropertyInfo[])propInfos.toArray(new DriverPropertyInfo[propInfos.size()]);
    }

    /**
     * The key written to dst is always srcName, the lowercase name, which keeps every settings key
     * lowercase. A present value is stored as its object if it is the customizedlog entry or an
     * InputStream, and as toString() otherwise. An absent name gets defaultValue unless that is
     * null, in which case dst is not touched.
     */
    private static void copyProperty(Hashtable dst, String dstName, Properties src, String srcName, String defaultValue) {
        Object obj = src.get(srcName);
        // Checked first so a customizedlog value keeps its type even when it is neither a string
        // nor a stream. It is never given a default.
        if (StringUtils.equalsIgnoreCase("CustomizedLog", srcName)){
            if (src.containsKey(srcName)) {
                dst.put(srcName, obj);
            }
        } else if (obj instanceof InputStream) {
            dst.put(srcName, obj);
        } else if (src.containsKey(srcName)) {
            dst.put(srcName, obj.toString());
        } else if (defaultValue != null) {
            dst.put(srcName, defaultValue);
        }
    }

    /**
     * Used by connect only for product-prefixed URLs. There is no absence check, so obj must not
     * be null; connect passes the value it has just stored in callerProperties.
     */
    private static void putProperty(Hashtable dst, String srcName, Object obj) {
        if (obj instanceof InputStream) {
            dst.put(srcName, obj);
        } else {
            dst.put(srcName, obj.toString());
        }
    }

    /**
     * DriverPropertyInfo's constructor takes a name and a value; the value is set right after. A
     * null value stays null, and a String comes back unchanged from toString(). The choices array
     * is stored by reference.
     */
    private DriverPropertyInfo createPropertyInfo(String name, String value, boolean required, String description, String[] choices) {
        DriverPropertyInfo dpi = new DriverPropertyInfo(name, null);
        dpi.value = value != null ? value.toString() : null;
        dpi.required = required;
        dpi.description = description;
        dpi.choices = choices;
        return dpi;
    }

    /**
     * Reports that the driver does not claim full JDBC compliance.
     */
    @Override
    public boolean jdbcCompliant() {
        return false;
    }

    /**
     * Every call throws the unchecked UnsupportedOperationException, which is not an
     * SQLFeatureNotSupportedException, so a catch for SQLException alone will not intercept it.
     */
    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Mutable holder for one property while getPropertyInfo assembles its result. Entries built
     * from URL settings start with a null description and null choices and are completed in place
     * when a listed name matches. As a non-static inner class, each instance keeps a reference to
     * the driver that created it.
     */
    class ConnectionProperty
    {
        public String name;
        public String value;
        public boolean required;
        public String description;
        public String[] choices;

        /**
         * Stores the arguments as given; null choices means no fixed list of values is reported
         * for the property.
         */
        public ConnectionProperty(String name, String value, boolean required, String description, String[] choices)
        {
            this.name = name;
            this.value = value;
            this.required = required;
            this.description = description;
            this.choices = choices;
        }
    }
}
