create table if not exists hpqc_config (location varchar(4096));
create table if not exists qtest_config (server_url varchar(2048), username varchar(255), password varchar(255));
create table if not exists key_value (id varchar(1024), type varchar(255), project_id varchar(255), "VALUE" clob);
create index if not exists key_value_id on key_value (id);
