-- Seed of MendaleSleep.db (util/dbhelp/DBHelper4Sleep): sleep records, filled while monitoring.
-- It already has every column that DBHelper4Sleep.onUpgrade adds. user_version stays 0, so the first
-- open runs onCreate, which adds table download_info, and no upgrade step.

CREATE TABLE Medix_Pub_Sync_Sleep (ID INTEGER PRIMARY KEY AUTOINCREMENT, SleepID TEXT UNIQUE, MemberID INTEGER, InBedTime INTEGER, SleepTime INTEGER, DeepSleepTime INTEGER, ActCount INTEGER, TurnCount INTEGER, SleepScore INTEGER, Remark TEXT, WakeupState INTEGER, StartDate TEXT, EndDate TEXT, CreatedDate TEXT, UpdatedDate TEXT, IsDeleted INTEGER, qqHealth INT, DeviceName TEXT, SourceType INTEGER, SnoreTime INT, SnoreCount INT, BreathRate INT);

-- Column order follows DBHelper4Sleep.insertMendaleSleep.
CREATE TABLE Medix_Pub_Sync_SleepDetail (ID INTEGER PRIMARY KEY AUTOINCREMENT, MemberID INTEGER, SleepID TEXT, SleepDetailID TEXT UNIQUE, SleepQuality REAL, SampleCount INTEGER, ActCount INTEGER, TurnCount INTEGER, CreatedDate TEXT, UpdatedDate TEXT, IsDeleted INTEGER);

-- As created by DBHelper4Sleep.onUpgrade.
CREATE TABLE SleepSnore (ID INTEGER, SleepID TEXT, SnoreID TEXT, MemberID INTEGER, Decibels TEXT, SampleCount INTEGER, SnoreCount INTEGER, RecordDate TEXT, CreatedDate TEXT, UpdatedDate TEXT, isDeleted INTEGER, PRIMARY KEY (SnoreID));
