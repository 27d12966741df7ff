-- Seed of Audio4.db (util/dbhelp/DBHelper, version 6): built-in sounds and mixes.
-- user_version stays 0, so opening it runs the empty onCreate and no upgrade step.
-- audio_new.type: 0 local music, 1 binaural beats and noises, 2 to 4 other sounds.
-- audio_new.path names the sound asset (path + .ogg) and the drawable of the sound,
-- audio_new.icon and mix.icon name the cover drawable.
-- name_en is the string db_4_audio_name_<audioId> or db_4_mix_name_<id> where one exists.
-- Screens list audio_new in id order: ChangeMixActivity hides the 6th and 7th row of type 1.

CREATE TABLE audio_new (id INTEGER PRIMARY KEY AUTOINCREMENT, audioId INTEGER, localId TEXT, memberId INTEGER, name TEXT, type INTEGER, icon TEXT, url TEXT, path TEXT, status INTEGER, name_en TEXT);

CREATE TABLE mix (_id INTEGER PRIMARY KEY, id INTEGER, name TEXT, icon TEXT, name_en TEXT);

CREATE TABLE mix_audio (id INTEGER PRIMARY KEY AUTOINCREMENT, mix_id INTEGER, audio_id INTEGER, volume REAL);

CREATE TABLE mix_custom (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, icon TEXT);

CREATE TABLE mix_audio_custom (id INTEGER PRIMARY KEY AUTOINCREMENT, mix_id INTEGER, audio_id INTEGER, volume REAL, UNIQUE (mix_id, audio_id));

CREATE TABLE mix_audio_sync (id INTEGER PRIMARY KEY AUTOINCREMENT, memberId INTEGER, mix_id INTEGER, mix_audio_id TEXT, icon_url TEXT, record_date TEXT, is_deleted INTEGER, type INTEGER);

CREATE TABLE mix_share (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, icon TEXT);

-- Other sounds.
INSERT INTO audio_new VALUES (1, 1, '1', NULL, '雨声', 2, 'rain', NULL, 'rain', NULL, 'Rain');
INSERT INTO audio_new VALUES (2, 3, '3', NULL, '海浪', 2, 'waves', NULL, 'waves', NULL, 'Ocean waves');
INSERT INTO audio_new VALUES (3, 4, '4', NULL, '溪流', 2, 'stream', NULL, 'stream', NULL, 'Stream');
INSERT INTO audio_new VALUES (4, 7, '7', NULL, '林中鸟鸣', 2, 'birds', NULL, 'birds', NULL, 'Forest birds');
INSERT INTO audio_new VALUES (5, 10, '10', NULL, '篝火', 2, 'campfire', NULL, 'campfire', NULL, 'Campfire');
INSERT INTO audio_new VALUES (6, 37, '37', NULL, '蝉鸣', 2, 'cicada', NULL, 'cicada', NULL, 'Cicadas');
-- Binaural beats and noises. The 6th and 7th are the bone-conduction tracks of the hidden mixes 6 and 7.
INSERT INTO audio_new VALUES (7, 47, '47', NULL, 'α波', 1, 'bbt10hz', NULL, 'bbt10hz', NULL, 'Alpha waves');
INSERT INTO audio_new VALUES (8, 48, '48', NULL, 'θ波', 1, 'bbt5hz', NULL, 'bbt5hz', NULL, 'Theta waves');
INSERT INTO audio_new VALUES (9, 49, '49', NULL, 'δ波', 1, 'bbt3hz', NULL, 'bbt3hz', NULL, 'Delta waves');
INSERT INTO audio_new VALUES (10, 50, '50', NULL, '深度δ波', 1, 'bbt1hz', NULL, 'bbt1hz', NULL, 'Deep delta waves');
INSERT INTO audio_new VALUES (11, 51, '51', NULL, '白噪音', 1, 'whitenoise', NULL, 'whitenoise', NULL, 'White noise');
INSERT INTO audio_new VALUES (12, 33, '33', NULL, '梦幻之旅', 1, 'dreamjourney', NULL, 'dreamjourney', NULL, NULL);
INSERT INTO audio_new VALUES (13, 34, '34', NULL, '宁静港湾', 1, 'calmharbour', NULL, 'calmharbour', NULL, NULL);
INSERT INTO audio_new VALUES (14, 52, '52', NULL, '粉红噪音', 1, 'pinknoise', NULL, 'pinknoise', NULL, 'Pink noise');
INSERT INTO audio_new VALUES (15, 53, '53', NULL, '棕色噪音', 1, 'brownnoise', NULL, 'brownnoise', NULL, 'Brown noise');

-- Built-in mixes. MixFragment does not list 6 and 7.
INSERT INTO mix VALUES (1, 1, '雨夜', 'bbt10hz', 'Rainy night');
INSERT INTO mix VALUES (2, 2, '海边', 'bbt5hz', 'Seaside');
INSERT INTO mix VALUES (3, 3, '森林', 'bbt3hz', 'Forest');
INSERT INTO mix VALUES (4, 4, '篝火之夜', 'bbt1hz', 'Campfire night');
INSERT INTO mix VALUES (5, 5, '冥想', 'pinknoise', 'Meditation');
INSERT INTO mix VALUES (6, 6, '夏夜', 'dreamjourney', 'Summer night');
INSERT INTO mix VALUES (7, 7, '深度睡眠', 'calmharbour', 'Deep sleep');

INSERT INTO mix_audio (mix_id, audio_id, volume) VALUES (1, 47, 0.1);
INSERT INTO mix_audio (mix_id, audio_id, volume) VALUES (1, 1, 0.8);
INSERT INTO mix_audio (mix_id, audio_id, volume) VALUES (2, 48, 0.1);
INSERT INTO mix_audio (mix_id, audio_id, volume) VALUES (2, 3, 0.8);
INSERT INTO mix_audio (mix_id, audio_id, volume) VALUES (3, 49, 0.1);
INSERT INTO mix_audio (mix_id, audio_id, volume) VALUES (3, 7, 0.6);
INSERT INTO mix_audio (mix_id, audio_id, volume) VALUES (3, 4, 0.4);
INSERT INTO mix_audio (mix_id, audio_id, volume) VALUES (4, 50, 0.1);
INSERT INTO mix_audio (mix_id, audio_id, volume) VALUES (4, 10, 0.7);
INSERT INTO mix_audio (mix_id, audio_id, volume) VALUES (4, 37, 0.3);
INSERT INTO mix_audio (mix_id, audio_id, volume) VALUES (5, 52, 0.4);
INSERT INTO mix_audio (mix_id, audio_id, volume) VALUES (5, 7, 0.5);
INSERT INTO mix_audio (mix_id, audio_id, volume) VALUES (6, 33, 1.0);
INSERT INTO mix_audio (mix_id, audio_id, volume) VALUES (7, 34, 1.0);
