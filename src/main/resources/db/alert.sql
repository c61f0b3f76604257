-- The alert rules and their gTags ("k1=v1,k2=v2"), read by db.psql.ExecuteQuery.
CREATE TABLE IF NOT EXISTS alert (
	alert_name TEXT PRIMARY KEY,
	gtags TEXT
);
