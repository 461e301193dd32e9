-- Master table of the sequences that ZaldetorSequence serves: one row a sequence. TABLE_NAME and
-- COL_NAME are comma lists, paired by position, of the usage tables and columns it is seeded from.
CREATE TABLE IF NOT EXISTS psx_seq_mas_t (
	SEQ_ID     INTEGER PRIMARY KEY,
	SEQ_NAME   VARCHAR(100) NOT NULL,
	CURR_VALUE INTEGER,
	MAX_VALUE  BIGINT,
	CYCLE_NO   INTEGER,
	TABLE_NAME VARCHAR(1000),
	COL_NAME   VARCHAR(1000)
);
