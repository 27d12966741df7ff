-- Seed of MX_Family.db (login/dao/DBHelper): family members of the logged-in account, filled at login.
-- Column order follows DBHelper.insertFamily: id, familyId, memberId, name, realName, height, weight,
-- birthday, gender, waistline, hipline, avatar, created date, updated date, phone.

CREATE TABLE Family (id INTEGER PRIMARY KEY AUTOINCREMENT, familyId INTEGER, memberId INTEGER, name TEXT, realName TEXT, height INTEGER, weight REAL, birthday TEXT, gender INTEGER, waistline INTEGER, hipline INTEGER, avatar TEXT, createdDate TEXT, updatedDate TEXT, phone TEXT);
